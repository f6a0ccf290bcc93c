package mobi.eldaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import mobi.eldaren.R;
import mobi.eldaren.adapters.UsersAdapter;
import mobi.eldaren.network.Api;
import mobi.eldaren.ui.ClearEditText;

/**
 * Lists mutual followers with a search box; tapping a row passes that user to the hosting
 * activity.
 */
public class DirectMessageInviteFragment extends Fragment{

    ListView listView;
    UsersAdapter adapter;
    View loadingView;
    private ClearEditText searchInput;

    public static DirectMessageInviteFragment newInstance(Bundle args) {
        DirectMessageInviteFragment fragment = new DirectMessageInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DirectMessageInviteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_direct_message_invite, container, false);
    }

    /**
     * Views are looked up here, before onActivityCreated attaches adapters and listeners to them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchInput = (ClearEditText) getView().findViewById(R.id.tr_user_search);
        listView = (ListView) getView().findViewById(R.id.tr_list_view);
        loadingView = getView().findViewById(R.id.tr_search_progress_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new UsersAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DirectMessageInviteFragment$1(this));

        searchInput.addTextChangedListener(new DirectMessageInviteFragment$2(this));

        searchInput.setListener(new DirectMessageInviteFragment$3(this));

        // The full list loads once at start; typing two or more characters switches the list to
        // search results.
        loadMutualFollowers();
    }

    final void loadMutualFollowers(){
        Api.getInstance().getMutualFollowers(new DirectMessageInviteFragment$4(this));
    }

    /**
     * Cancels the full-list load and any earlier search first, so only this term's request is in
     * flight. The spinner shown here is hidden by the callbacks in $5, or by clearing the text
     * ($3).
     */
    final void filterMutualFollowers(String searchTerm){
        loadingView.setVisibility(View.VISIBLE);
        Api.getInstance().cancelGetMutualFollowers();
        Api.getInstance().cancelSearchMutualFollowers();
        Api.getInstance().searchMutualFollowers(searchTerm, new DirectMessageInviteFragment$5(this));
    }
}
