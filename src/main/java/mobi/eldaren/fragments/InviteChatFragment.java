/*
 * Collects up to maxUsers users to invite to a private chat, optionally starting from a UserList
 * passed in the arguments, and hands that list to the hosting MatchActivity when the create button
 * is pressed. Each text change clears the autocomplete suggestions. Once the adapter's filter
 * constraint has at least two characters, a follower search runs, and its result fills both the
 * suggestions and filteredUsers. Tapping a suggestion maps the position back through
 * filteredUsers, adds that user to ChatInviteAdapter and empties the field. InvitedUsersListener
 * keeps the "count/max" label and the field's enabled state in step with the invited list.
 */
package mobi.eldaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.adapters.ChatInviteAdapter;
import mobi.eldaren.adapters.UsersAutoCompleteAdapter;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

public class InviteChatFragment extends Fragment{

    AutoCompleteTextView userInput;
    private ListView invitedListView;
    TextView countText;

    ChatInviteAdapter invitedAdapter;
    UsersAutoCompleteAdapter autoCompleteAdapter;

    /**
     * The cap is enforced only by disabling the search field. With 20 invited users, getCount() <
     * 20 is false and no further suggestions can be typed.
     */
    int maxUsers = 20;
    /**
     * The last search result, used to map an autocomplete tap position back to a User. FollowersFilterListener replaces
     * it as a whole.
     */
    List<User> filteredUsers = new ArrayList<User>();
    private ImageButton closeButton;
    private Button createButton;

    /**
     * The nested listener classes reach the private methods addFilteredUser and filterFollowers
     * through these two helpers.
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

        closeButton.setOnClickListener(new CloseButtonClickListener(this));

        createButton.setOnClickListener(new CreateRoomClickListener(this));

        invitedAdapter = new ChatInviteAdapter(getActivity());
        invitedAdapter.setUserListener(new InvitedUsersListener(this));

        // newInstance must be given a non-null Bundle, because getArguments() is dereferenced
        // here. The "user_list" entry is optional.
        if(getArguments().getParcelable("user_list") != null){
            invitedAdapter.addList((UserList)getArguments().getParcelable("user_list"));
        }

        invitedListView.setAdapter(invitedAdapter);

        // Suggestion rows use item_auto_complete_user, and the adapter writes each row's text into
        // tr_user_name.
        autoCompleteAdapter = new UsersAutoCompleteAdapter(getActivity(),
                R.layout.item_auto_complete_user, R.id.tr_user_name);
        // The field and its adapter are wired before the watchers, so the first keystroke already
        // has an adapter to clear.
        userInput.setAdapter(autoCompleteAdapter);

        userInput.addTextChangedListener(new UserInputWatcher(this));

        userInput.setOnItemClickListener(new SuggestionClickListener(this));

        // Initial state is set here because InvitedUsersListener updates it only on add or delete; with 3 preloaded
        // users the text reads "3/20".
        userInput.setEnabled(invitedAdapter.getCount() < maxUsers);
        countText.setText(invitedAdapter.getCount() + "/" + maxUsers);
    }

    private void addFilteredUser(int position){
        // A tap position beyond the end of filteredUsers, for example one left over after the list
        // was replaced, adds nobody and leaves the text as it is.
        if(position < filteredUsers.size()){
            User user = filteredUsers.get(position);
            // Adding goes through ChatInviteAdapter, which calls InvitedUsersListener.onUserAdded
            // to refresh the count and enabled state.
            invitedAdapter.addItem(user);
            // Clearing the text fires UserInputWatcher, which also empties the suggestions.
            userInput.setText("");
        }
    }

    private void filterFollowers(String searchTerm){
        // Any earlier search is cancelled first, so on each qualifying keystroke only the newest
        // term's request is pending.
        Api.getInstance().cancelgetFilterFollowers();
        Api.getInstance().getFilterFollowers(searchTerm, new FollowersFilterListener(this));
    }

    static class CloseButtonClickListener implements View.OnClickListener {
        final InviteChatFragment fragment;

        CloseButtonClickListener(final InviteChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Only a MatchActivity host closes the panel. In any other host the button does
            // nothing.
            if (fragment.getActivity() instanceof MatchActivity)
                ((MatchActivity)fragment.getActivity()).closeInviteChat();
        }
    }

    static class CreateRoomClickListener implements View.OnClickListener {
        final InviteChatFragment fragment;

        CreateRoomClickListener(final InviteChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.getActivity() instanceof MatchActivity)
                ((MatchActivity)fragment.getActivity()).createPrivateRoom(fragment.invitedAdapter.getList());
        }
    }

    static class InvitedUsersListener implements ChatInviteAdapter.UserListener {
        final InviteChatFragment fragment;

        InvitedUsersListener(final InviteChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onUserAdded(User user) {
            // Add and delete run the same update. With maxUsers 20, adding the 20th user disables
            // the field and sets the label to "20/20", and deleting one re-enables it and shows
            // "19/20".
            fragment.userInput.setEnabled(fragment.invitedAdapter.getCount() < fragment.maxUsers);
            fragment.countText.setText(fragment.invitedAdapter.getCount() + "/" + fragment.maxUsers);
        }

        @Override
        public void onUserDeleted(User user) {
            fragment.userInput.setEnabled(fragment.invitedAdapter.getCount() < fragment.maxUsers);
            fragment.countText.setText(fragment.invitedAdapter.getCount() + "/" + fragment.maxUsers);
        }
    }

    static class UserInputWatcher implements TextWatcher {
        final InviteChatFragment fragment;

        UserInputWatcher(final InviteChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change empties the suggestions, even one that leaves fewer than two
            // characters. notifyDataSetInvalidated tells the dropdown its old rows are gone.
            fragment.autoCompleteAdapter.clear();
            fragment.autoCompleteAdapter.notifyDataSetInvalidated();
            // The term is read from the adapter's filter constraint rather than from s. When the
            // constraint is null or shorter than two characters, no request is sent.
            CharSequence input = fragment.autoCompleteAdapter.getFilterConstraint();
            if (input != null && input.length() >= 2)
                InviteChatFragment.requestFollowers(fragment, input.toString());
        }
    }

    static class SuggestionClickListener implements AdapterView.OnItemClickListener {
        final InviteChatFragment fragment;

        SuggestionClickListener(final InviteChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes filteredUsers, so that list must stay in the same order as the
            // suggestions added in FollowersFilterListener.
            InviteChatFragment.pickFilteredUser(fragment, position);
        }
    }

    static class FollowersFilterListener implements RequestListener {
        final InviteChatFragment fragment;

        FollowersFilterListener(final InviteChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRequestSuccess(final Object data) {
            showFilterResults((UserList)data);
        }

        /**
         * Failures are ignored; the suggestions stay empty after UserInputWatcher cleared them.
         */
        @Override
        public void onRequestFailure(TerenError error) {
        }

        public void showFilterResults(final UserList result) {
            // A null result, or one that arrives after the fragment has been detached, leaves
            // filteredUsers and the suggestions unchanged.
            if (fragment.isAdded() && result != null) {
                // The result object itself becomes filteredUsers, so tap positions index the same
                // order in which the users are added to the suggestions next.
                fragment.filteredUsers = result;
                // The entries are appended to an adapter that UserInputWatcher emptied on the last
                // text change.
                fragment.autoCompleteAdapter.addAll(result);
            }
        }
    }
}
