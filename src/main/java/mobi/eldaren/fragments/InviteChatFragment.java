package mobi.eldaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.adapters.ChatInviteAdapter;
import mobi.eldaren.adapters.UsersAutoCompleteAdapter;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;

/**
 * Builds a list of up to maxUsers users for a private room. An autocomplete field searches
 * followers, picked users go into invitedAdapter, and the count shows as "n/max".
 */
public class InviteChatFragment extends Fragment{

    AutoCompleteTextView userInput;
    private ListView invitedListView;
    TextView countText;

    ChatInviteAdapter invitedAdapter;
    UsersAutoCompleteAdapter autoCompleteAdapter;

    /**
     * Cap on invited users; the input is disabled once the adapter holds this many, e.g. at 20 of
     * 20.
     */
    int maxUsers = 20;
    /**
     * The last search result, used to map an autocomplete tap position back to a User. $6 replaces
     * it as a whole.
     */
    List<User> filteredUsers = new ArrayList<User>();
    private ImageButton closeButton;
    private Button createButton;

    /**
     * These static entry points let the listener classes reach the private methods.
     */
    static void pickFilteredUser(InviteChatFragment fragment, int position) {
        fragment.addFilteredUser(position);
    }

    static void requestFollowers(InviteChatFragment fragment, String searchTerm) {
        fragment.filterFollowers(searchTerm);
    }

    public static InviteChatFragment newInstance(Bundle args) {
        InviteChatFragment fragment = new InviteChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public InviteChatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInput = (AutoCompleteTextView) getView().findViewById(R.id.tr_user_search);
        invitedListView = (ListView) getView().findViewById(R.id.tr_invite_list_view);
        countText = (TextView) getView().findViewById(R.id.tr_text_count);
        closeButton = (ImageButton) getView().findViewById(R.id.tr_button_close);
        createButton = (Button) getView().findViewById(R.id.tr_button_create);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        closeButton.setOnClickListener(new InviteChatFragment$1(this));

        createButton.setOnClickListener(new InviteChatFragment$2(this));

        invitedAdapter = new ChatInviteAdapter(getActivity());
        invitedAdapter.setUserListener(new InviteChatFragment$3(this));

        // Users passed in under "user_list" are preloaded. getArguments() must not be null, so
        // create this through newInstance with a Bundle.
        if(getArguments().getParcelable("user_list") != null){
            invitedAdapter.addList((UserList)getArguments().getParcelable("user_list"));
        }

        invitedListView.setAdapter(invitedAdapter);

        autoCompleteAdapter = new UsersAutoCompleteAdapter(getActivity(),
                R.layout.item_auto_complete_user, R.id.tr_user_name);
        userInput.setAdapter(autoCompleteAdapter);

        userInput.addTextChangedListener(new InviteChatFragment$4(this));

        userInput.setOnItemClickListener(new InviteChatFragment$5(this));

        // Initial state is set here because $3 updates it only on add or delete; with 3 preloaded
        // users the text reads "3/20".
        userInput.setEnabled(invitedAdapter.getCount() < maxUsers);
        countText.setText(invitedAdapter.getCount() + "/" + maxUsers);
    }

    private void addFilteredUser(int position){
        // A position past the end of filteredUsers is ignored instead of throwing.
        if(position < filteredUsers.size()){
            User user = filteredUsers.get(position);
            invitedAdapter.addItem(user);
            // Clearing the text fires $4, which also empties the suggestions.
            userInput.setText("");
        }
    }

    private void filterFollowers(String searchTerm){
        // Any earlier filter request is cancelled so only the latest term is in flight.
        Api.getInstance().cancelgetFilterFollowers();
        Api.getInstance().getFilterFollowers(searchTerm, new InviteChatFragment$6(this));
    }
}
