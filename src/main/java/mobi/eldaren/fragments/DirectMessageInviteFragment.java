/*
 * Shows the user's mutual followers in a list, lets the user narrow it with a search term, and
 * passes a tapped user to the hosting DirectMessageSingleActivity. onViewCreated finds the views,
 * then onActivityCreated sets up the adapter and listeners and starts the full-list load. Typing
 * at least two characters replaces that load with a search request, and clearing the field cancels
 * both requests and starts the full load again. The static nested listeners each hold the fragment
 * and read its package-private fields. Every network callback checks isAdded before touching
 * views, and a 401 from either request forces a logout through BaseActionBarActivity.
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
import android.widget.ListView;

import mobi.eldaren.R;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.DirectMessageSingleActivity;
import mobi.eldaren.adapters.UsersAdapter;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.ui.ClearEditText;

public class DirectMessageInviteFragment extends Fragment{

    /**
     * Package-private so the nested listener classes can reach the list, adapter and spinner
     * through their fragment reference.
     */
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view just inflated by onCreateView, so these fields are set before
        // onActivityCreated uses them.
        searchInput = (ClearEditText) getView().findViewById(R.id.tr_user_search);
        listView = (ListView) getView().findViewById(R.id.tr_list_view);
        loadingView = getView().findViewById(R.id.tr_search_progress_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new UsersAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FollowerClickListener(this));

        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        searchInput.setListener(new SearchClearListener(this));

        // Starts the full-list load as soon as the listeners are attached. Its result replaces the
        // adapter rows through MutualFollowersListener.
        loadMutualFollowers();
    }

    final void loadMutualFollowers(){
        // No earlier request is cancelled here. SearchClearListener cancels both requests before
        // it calls this method.
        Api.getInstance().getMutualFollowers(new MutualFollowersListener(this));
    }

    /**
     * Cancels the full-list load and any earlier search first, so only this term's request is in
     * flight. The spinner shown here is hidden by the callbacks in SearchResultsListener, or by clearing the text
     * (SearchClearListener).
     */
    final void filterMutualFollowers(String searchTerm){
        loadingView.setVisibility(View.VISIBLE);
        Api.getInstance().cancelGetMutualFollowers();
        Api.getInstance().cancelSearchMutualFollowers();
        Api.getInstance().searchMutualFollowers(searchTerm, new SearchResultsListener(this));
    }

    static class FollowerClickListener implements AdapterView.OnItemClickListener {
        final DirectMessageInviteFragment fragment;

        FollowerClickListener(final DirectMessageInviteFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Host activities of any other type ignore the tap. Header rows are subtracted so the
            // position indexes the adapter, e.g. with one header a tap at position 3 reads item 2.
            if (fragment.getActivity() instanceof DirectMessageSingleActivity)
                ((DirectMessageSingleActivity)fragment.getActivity()).startDmFragment(fragment.adapter.getItem(position - fragment.listView.getHeaderViewsCount()));
        }
    }

    static class SearchTextWatcher implements TextWatcher {
        final DirectMessageInviteFragment fragment;

        SearchTextWatcher(final DirectMessageInviteFragment fragment) {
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
            // Under two characters no request is made, so deleting down to one character keeps the
            // last results; the clear action reloads the full list through SearchClearListener.
            if (s != null && s.length() >= 2)
                fragment.filterMutualFollowers(s.toString());
        }
    }

    static class SearchClearListener implements ClearEditText.Listener {
        final DirectMessageInviteFragment fragment;

        SearchClearListener(final DirectMessageInviteFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void didClearText() {
            // Both requests are cancelled so the full-list load is the only one running. The search
            // spinner is hidden here, as the cancelled search's callback no longer does it.
            Api.getInstance().cancelGetMutualFollowers();
            Api.getInstance().cancelSearchMutualFollowers();
            fragment.loadingView.setVisibility(View.GONE);
            fragment.loadMutualFollowers();
        }
    }

    static class MutualFollowersListener implements RequestListener {
        final DirectMessageInviteFragment fragment;

        MutualFollowersListener(final DirectMessageInviteFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRequestSuccess(final Object data) {
            // The reply must be a UserList; any other type throws ClassCastException at this cast.
            showMutualFollowers((UserList) data);
        }

        public void showMutualFollowers(final UserList result) {
            // A reply can arrive after the fragment has been detached, when getActivity() is null,
            // so nothing is touched unless it is still added.
            if(fragment.isAdded()) {
                // The list is cleared before the null check, so a null result leaves it empty.
                fragment.adapter.clearList();
                if (result != null)
                    fragment.adapter.setList(result);
            }
        }

        @Override
        public void onRequestFailure(final TerenError error) {
            // Only a 401 is acted on. Any other failure leaves the current rows as they are and
            // hides no spinner.
            if (fragment.isAdded() && error.getStatusCode() == 401)
                ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
        }
    }

    static class SearchResultsListener implements RequestListener {
        final DirectMessageInviteFragment fragment;

        SearchResultsListener(final DirectMessageInviteFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRequestSuccess(final Object data) {
            showSearchResults((UserList) data);
        }

        /**
         * Unlike MutualFollowersListener, the list is not cleared here, so a null result keeps the previous rows.
         */
        public void showSearchResults(final UserList result) {
            if(fragment.isAdded()) {
                // The spinner is hidden before the null check, so it also goes away when no rows
                // come back.
                fragment.loadingView.setVisibility(View.GONE);

                if (result != null)
                    fragment.adapter.setList(result);
            }
        }

        @Override
        public void onRequestFailure(final TerenError error) {
            if(fragment.isAdded()) {
                fragment.loadingView.setVisibility(View.GONE);
                // The rows from the last successful load or search stay in place. Only the spinner
                // is hidden.
                if (error.getStatusCode() == 401)
                    ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
            }
        }
    }
}
