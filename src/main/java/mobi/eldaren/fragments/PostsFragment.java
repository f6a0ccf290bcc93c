/*
 * Shows a paged list of posts loaded from the URL in the fragment arguments, inside either a home
 * or a profile host activity. Older pages are fetched on pull-to-refresh or through the static
 * loadOlder entry point, using a cursor from the adapter's last post. Newer posts are fetched on
 * resume from the adapter's first post and prepended. For registered users each page first goes
 * through an up check that marks upped posts, and every page ends in appendPosts, which also
 * closes the refresh and first-load states. The nested listeners share the initialLoad, loading
 * and hasMore flags and reach private methods through static wrappers, while local broadcasts add
 * or remove single posts or rebuild the adapter.
 */
package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.HomeActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.adapters.PostsAdapter;
import mobi.eldaren.models.IdList;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.PostList;
import mobi.eldaren.models.UpWishResponse;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

import java.util.Collections;
import java.util.Iterator;

public class PostsFragment extends Fragment implements OnRefreshListener {

    ListView listView;
    PostsAdapter adapter;
    private View contentView;
    private Button searchButton;
    private View loadingView;
    private View homeEmptyView;
    private View profileEmptyView;
    private View footerView;
    private View headerView;
    private View footerLoadingView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * True only when the posts URL is "posts/timeline", compared ignoring case; only then are
     * published posts inserted and publish failures reported.
     */
    boolean timeline;
    /**
     * While true, both cursors are 0, so the request asks for the first page; appendPosts clears
     * it once that page is shown, and refresh sets it again.
     */
    private boolean initialLoad;
    /**
     * Set only by requestOlderPosts and cleared by appendPosts; outside code reads it through
     * isLoading. Newer-post requests never touch it.
     */
    private boolean loading;
    /**
     * Cleared by onNoMorePosts when an older page comes back short or missing; only
     * onActivityCreated and refresh set it back to true.
     */
    private boolean hasMore;
    DisplayMetrics displayMetrics;
    private String postsUrl;
    EasyTracker tracker;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so they outlive the
     * view and must check for a null adapter.
     */
    private BroadcastReceiver postReceiver = new PostBroadcastReceiver(this);

    final BroadcastReceiver profileReceiver = new ProfileUpdatedReceiver(this);

	/**
	 * Android recreates fragments through this no-argument constructor, so all state has to travel
	 * in the arguments bundle set by newInstance.
	 */
	public PostsFragment() {
		
	}

    /**
     * Stores the URL under "posts_url", the key onCreate reads; onCreate needs non-null arguments.
     */
    public static PostsFragment newInstance(String postsUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("posts_url", postsUrl);
        PostsFragment fragment = new PostsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The bundle must hold "posts_url"; a profile host also reads "position" from it, and getInt
     * falls back to 0 when that key is absent.
     */
    public static PostsFragment newInstance(Bundle bundle) {
        PostsFragment fragment = new PostsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postsUrl = getArguments().getString("posts_url");
        timeline = "posts/timeline".equalsIgnoreCase(postsUrl);
        // Registering in onCreate rather than in a view callback keeps broadcasts arriving for the
        // fragment's whole life, including while its view is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(postReceiver, new IntentFilter("mobi.eldaren.postBroadcast"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, new IntentFilter("mobi.eldaren.profile_updated"));
    }

    @Override
    public void onDestroy() {
        // Each unregister has its own try block, so a failure on the first receiver does not skip
        // the second.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(postReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullToRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.ptr_layout);
        // Every child of the layout accepts the pull gesture, and a pull calls onRefreshStarted on
        // this fragment.
        ActionBarPullToRefresh.from(getActivity()).options(Options.create()
                .headerLayout(R.layout.pull_to_refresh_layout)
                .scrollDistance(Const.PTR_SIZE)
                .build())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);
        ActionBarHelper.setupSmooth(getActivity(), pullToRefreshLayout);
        contentView = getView().findViewById(R.id.home_content);
        loadingView = getView().findViewById(R.id.progress_view);
        listView = (ListView) getView().findViewById(R.id.main_listview);
        homeEmptyView = getView().findViewById(R.id.empty_view_home);
        profileEmptyView = getView().findViewById(R.id.empty_view_profile);
        // The footer is inflated without a parent and added as non-selectable, so taps on it never
        // reach the item click listener.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.loadmore_layout, null);
        footerLoadingView = footerView.findViewById(R.id.loadmore_progress);
        // The footer here and the header in onActivityCreated are both added before setAdapter,
        // which older ListView versions require.
        listView.addFooterView(footerView, null, false);
        searchButton = (Button) getView().findViewById(R.id.header_button);
        // Starts with the progress view showing and the content hidden, with no animation, until
        // the first page arrives.
        setContentShownAnimated(false, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
        // Resetting both flags makes the first older request use cursor 0 and allows paging.
        initialLoad = true;
        hasMore = true;
        // The host type picks the header layout and the empty view, and the other empty view is
        // hidden. A host of neither type gets no header and no empty view, leaving headerView
        // null.
        if (getActivity() instanceof HomeActivity) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
            listView.addHeaderView(headerView, null, false);
            listView.setEmptyView(homeEmptyView);
            profileEmptyView.setVisibility(View.GONE);
        } else if (getActivity() instanceof ProfileActivity) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.profile_list_header, null);
            listView.addHeaderView(headerView, null, false);
            listView.setEmptyView(profileEmptyView);
            homeEmptyView.setVisibility(View.GONE);
        }
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Built with the application context; ProfileUpdatedReceiver later rebuilds it with the
        // activity context.
        adapter = new PostsAdapter(getActivity().getApplicationContext(), displayMetrics);
        adapter.setPostActionsListener(new PostActionsHandler(this));
        listView.setAdapter(adapter);
        // Click, search and post-action handlers all check the host activity type before casting
        // it.
        listView.setOnItemClickListener(new PostClickListener(this));
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
    }

    @Override
    public void onRefreshStarted(View view) {
        refresh(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view named "Posts" on every start; the null check covers a start before
        // onActivityCreated has set the tracker.
        if (tracker != null) {
            tracker.set("&cd", "Posts");
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty adapter only gets the scroll listener attached; an adapter that already holds
        // posts asks the server for anything newer than its first post.
        if (adapter != null) {
            adapter.updateList();
            if (adapter.getCount() == 0) {
                setupScrollListener();
            } else {
                requestNewerPosts();
            }
        }
    }

    private void setupScrollListener() {
        if (listView != null) {
            listView.setOnScrollListener(new PostsScrollListener(this));
        }
    }

    /**
     * Returns early when the views are not found yet. Visibility is switched at once, and the
     * alpha animations run only when animate is true.
     */
    private void setContentShownAnimated(boolean shown, boolean animate) {
        if (loadingView == null || contentView == null)
            return;
        if (shown) {
            contentView.setVisibility(View.VISIBLE);
            if (animate) {
                ObjectAnimator.ofFloat(contentView, "alpha", new float[]{0.0f, 1.0f}).start();
                ObjectAnimator.ofFloat(loadingView, "alpha", new float[]{1.0f, 0.0f}).start();
            }
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            if (animate) {
                ObjectAnimator.ofFloat(loadingView, "alpha", new float[]{0.0f, 1.0f}).start();
                ObjectAnimator.ofFloat(contentView, "alpha", new float[]{1.0f, 0.0f}).start();
            }
            contentView.setVisibility(View.GONE);
        }
    }

    private void setContentShown(boolean shown) {
        setContentShownAnimated(shown, true);
    }

    /**
     * The adapter is cleared and the flags are reset before the request, so getOlderCursor returns
     * 0 and the reply replaces the whole list.
     */
    private void refresh(boolean animate) {
        setContentShownAnimated(false, animate);
        adapter.clearList();
        initialLoad = true;
        hasMore = true;
        requestOlderPosts();
    }

    /**
     * Example: before the first page initialLoad is true and this returns 0; afterwards it returns
     * adapter.getLastId(). OlderPostsListener compares against it at reply time.
     */
    final long getOlderCursor() {
        return initialLoad ? 0 : adapter.getLastId();
    }

    private long getNewerCursor() {
        return initialLoad ? 0 : adapter.getFirstId();
    }

    private void requestOlderPosts() {
        loading = true;
        if (footerLoadingView != null)
            footerLoadingView.setVisibility(View.VISIBLE);
        // The cursor is read twice in one call and nothing can change it in between, so the
        // request and its listener hold the same value.
        Api.getInstance().getAllPosts(postsUrl, getOlderCursor(), new OlderPostsListener(this, getOlderCursor()));
    }

    /**
     * Unlike older requests this sets neither loading nor the footer spinner, and a null reply
     * leaves the list untouched.
     */
    private void requestNewerPosts() {
        Api.getInstance().getNewPosts(postsUrl, getNewerCursor(), new NewerPostsListener(this));
    }

    private void checkUps(PostList list) {
        checkUpsAndAppend(list, false);
    }

    /**
     * Collects the page's ids in list order, for example three posts give an array of length 3,
     * and asks which of them are upped. A null page skips the server and goes straight to
     * appendPosts.
     */
    private void checkUpsAndAppend(PostList postList, boolean prepend) {
        if (postList != null) {
            long ids[] = new long[postList.size()];
            for (int i = 0; i < postList.size(); ++i) {
                ids[i] = postList.get(i).id;
            }
            Api.getInstance().checkUps(ids, new UpCheckListener(this, postList, prepend));
        } else {
            appendPosts(null, prepend);
        }
    }

    private void showPosts(PostList postList) {
        appendPosts(postList, false);
    }

    /**
     * Prepended posts go to the top and never end paging. An appended page with fewer posts than
     * Const.POST_COUNT, or a null appended page, ends paging. Every call ends any pull refresh and
     * clears loading, including a null prepend that changes nothing.
     */
    final void appendPosts(PostList postList, boolean prepend) {
        if (postList != null) {
            if (prepend) {
                adapter.prependList(postList);
            } else {
                adapter.addList(postList);
                if (postList.size() < Const.POST_COUNT) {
                    onNoMorePosts();
                }
            }
        } else if (!prepend) {
            onNoMorePosts();
        }
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setRefreshComplete();
        }
        // On the first page, content fades in and initialLoad is cleared, so later cursors come
        // from the adapter.
        if (initialLoad) {
            setContentShown(true);
            initialLoad = false;
        }
        loading = false;
    }

    /**
     * Hides the footer spinner so the list stops showing that more is loading.
     */
    private void onNoMorePosts() {
        hasMore = false;
        if (footerLoadingView != null)
            footerLoadingView.setVisibility(View.GONE);
    }

    /**
     * Flips the current state: a post already upped gets a remove request, and any other post gets
     * an up request.
     */
    public void toggleUpPost(Post post) {
        upPost(post, !post.upped);
    }

    public void upPost(Post post, boolean up) {
        // pendingup is set before the request and is cleared by both listeners on any reply.
        post.pendingup = true;
        // Redraws at once, so the row shows its pending state before the server replies.
        adapter.notifyDataSetChanged();
        if (up) {
            Api.getInstance().upPost(post.id, new UpPostListener(this, post));
        } else {
            Api.getInstance().upRemove(post.id, new RemoveUpListener(this, post));
        }
    }

    /**
     * Passes the scroll position to the host activity; a profile host also gets this fragment's
     * "position" argument.
     */
    public static void notifyScroll(PostsFragment fragment, int scrollY) {
        fragment.notifyActivityScroll(scrollY);
    }

    private void notifyActivityScroll(int scrollY) {
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).onNewScroll(scrollY);
        if (getActivity() instanceof ProfileActivity)
            ((ProfileActivity) getActivity()).onNewScroll(getArguments().getInt("position"), scrollY);
    }

    /**
     * Static accessors let outside code read the paging flags and trigger the next older page.
     */
    public static boolean isLoading(PostsFragment fragment) {
        return fragment.loading;
    }

    public static boolean canLoadMore(PostsFragment fragment) {
        return fragment.hasMore;
    }

    public static void loadOlder(PostsFragment fragment) {
        fragment.requestOlderPosts();
    }

    /**
     * Returns null when the host was neither a home nor a profile activity.
     */
    public static View getHeaderView(PostsFragment fragment) {
        return fragment.headerView;
    }

    // Static entry points used by the nested listener classes to reach private methods
    static void checkUpsFor(PostsFragment fragment, PostList list) {
        fragment.checkUps(list);
    }

    static void checkUpsAndAppendFor(PostsFragment fragment, PostList list, boolean prepend) {
        fragment.checkUpsAndAppend(list, prepend);
    }

    static void showPostsFor(PostsFragment fragment, PostList list) {
        fragment.showPosts(list);
    }

    /**
     * Every action except a user click needs a BaseActionBarActivity host and a completed
     * registration; unregistered users are sent to registration instead. Any other host ignores
     * the action.
     */
    public static class PostActionsHandler implements PostsAdapter.PostActionsListener {
        final PostsFragment host;

        PostActionsHandler(PostsFragment postsfragment) {
            super();
            host = postsfragment;
        }

        @Override
        public void onTogglePostFavorite(Post post) {
            if (host.getActivity() instanceof BaseActionBarActivity) {
                if (TerenApp.getApp().isRegistrationCompleted())
                    host.toggleUpPost(post);
                else
                    ((BaseActionBarActivity) host.getActivity()).loadRegisterActivity();
            }
        }

        @Override
        public void onPostShare(Post post) {
            if (host.getActivity() instanceof BaseActionBarActivity) {
                if (TerenApp.getApp().isRegistrationCompleted())
                    ((BaseActionBarActivity) host.getActivity()).sharePost(post);
                else
                    ((BaseActionBarActivity) host.getActivity()).loadRegisterActivity();
            }
        }

        @Override
        public void onPostComment(Post post) {
            if (host.getActivity() instanceof BaseActionBarActivity) {
                if (TerenApp.getApp().isRegistrationCompleted())
                    ((BaseActionBarActivity) host.getActivity()).loadSinglePost(post.token);
                else
                    ((BaseActionBarActivity) host.getActivity()).loadRegisterActivity();
            }
        }

        /**
         * Profiles open only from a home host; in a profile host a user click does nothing.
         */
        @Override
        public void onUserClicked(User user) {
            if (host.getActivity() instanceof HomeActivity)
                ((HomeActivity) host.getActivity()).loadProfile(user);
        }
    }

    /**
     * Swaps in a fresh adapter when the profile changes, but only while the fragment is added and
     * already has an adapter.
     */
    static class ProfileUpdatedReceiver extends BroadcastReceiver {
        final PostsFragment host;

        ProfileUpdatedReceiver(PostsFragment postsfragment) {
            super();
            host = postsfragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is rebuilt with the activity context, the post actions listener and the
            // same posts, so rows are redrawn with the updated profile.
            if (host.isAdded() && host.adapter != null) {
                // The old adapter's list is taken before the swap so the same posts can be loaded
                // into the new adapter.
                PostList postlist = host.adapter.getList();
                host.adapter = new PostsAdapter(host.getActivity(), host.displayMetrics);
                host.adapter.setPostActionsListener(new PostActionsHandler(host));
                host.listView.setAdapter(host.adapter);
                host.adapter.addList(postlist);
            }
        }
    }

    /**
     * The position includes header rows, so the header count is subtracted to index the posts.
     * Example: with one header, position 1 opens post 0.
     */
    static class PostClickListener implements AdapterView.OnItemClickListener {
        final PostsFragment host;

        PostClickListener(PostsFragment postsfragment) {
            super();
            host = postsfragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (host.getActivity() instanceof BaseActionBarActivity)
                ((BaseActionBarActivity) host.getActivity()).loadSinglePost(((Post) host.adapter.getList().get(position - host.listView.getHeaderViewsCount())).token);
        }
    }

    /**
     * Opens search only when the host is a BaseActionBarActivity.
     */
    static class SearchButtonClickListener implements android.view.View.OnClickListener {
        final PostsFragment host;

        SearchButtonClickListener(PostsFragment postsfragment) {
            super();
            host = postsfragment;
        }

        @Override
        public void onClick(View v) {
            if (host.getActivity() instanceof BaseActionBarActivity)
                ((BaseActionBarActivity) host.getActivity()).startSearchActivity();
        }
    }

    /**
     * Handles pages of older posts. A page asked for at another cursor than the one now awaited (one
     * asked for before a refresh) is dropped.
     */
    static class OlderPostsListener implements RequestListener<PostList> {
        final PostsFragment host;
        /**
         * The getOlderCursor value at request time, compared again when the reply arrives.
         */
        final long cursor;

        OlderPostsListener(PostsFragment postsfragment, long cursor) {
            super();
            host = postsfragment;
            this.cursor = cursor;
        }

        @Override
        public void onRequestSuccess(PostList data) {
            handleList(data);
        }

        public void handleList(PostList postlist) {
            // Registered users get the up check before display; other users get the page shown at
            // once.
            if (host.isAdded() && cursor == host.getOlderCursor())
                if (TerenApp.getApp().isRegistrationCompleted()) {
                    PostsFragment.checkUpsFor(host, postlist);
                } else {
                    PostsFragment.showPostsFor(host, postlist);
                }
        }

        @Override
        public void onRequestFailure(TerenError error) {
            if (host.isAdded() && cursor == host.getOlderCursor()) {
                // A 401 logs out first, and then a null page ends paging, the refresh and the
                // loading state.
                if (error.getStatusCode() == 401)
                    ((BaseActionBarActivity) host.getActivity()).forceLogout();
                PostsFragment.showPostsFor(host, null);
            }
        }
    }

    /**
     * Handles posts newer than the first post. There is no cursor check, so a reply after a
     * refresh is still prepended.
     */
    static class NewerPostsListener implements RequestListener<PostList> {
        final PostsFragment host;

        NewerPostsListener(PostsFragment postsfragment) {
            super();
            host = postsfragment;
        }

        @Override
        public void onRequestSuccess(PostList data) {
            handleList(data);
        }

        public void handleList(PostList postlist) {
            if (host.isAdded())
                if (postlist != null) {
                    // The list is reversed in place before prepending, so both the up check and
                    // appendPosts receive the reversed order.
                    Collections.reverse(postlist);
                    if (TerenApp.getApp().isRegistrationCompleted()) {
                        PostsFragment.checkUpsAndAppendFor(host, postlist, true);
                    } else {
                        host.appendPosts(postlist, true);
                    }
                }
        }

        @Override
        public void onRequestFailure(TerenError error) {
            if (host.isAdded())
                if (error.getStatusCode() == 401) {
                    ((BaseActionBarActivity) host.getActivity()).forceLogout();
                } else {
                    // Failures other than 401 show a short error toast, and the list stays as it
                    // was.
                    Toast.makeText(host.getActivity().getApplicationContext(), host.getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * loadMore holds the prepend flag it was given and is passed on to appendPosts.
     */
    static class UpCheckListener implements RequestListener<IdList> {
        final PostsFragment host;
        final PostList list;
        final boolean loadMore;

        UpCheckListener(PostsFragment postsfragment, PostList postlist, boolean prepend) {
            super();
            host = postsfragment;
            list = postlist;
            loadMore = prepend;
        }

        @Override
        public void onRequestSuccess(IdList data) {
            handleUpIds(data);
        }

        /**
         * Only sets upped on posts whose id is in the reply and never clears it. The page is
         * appended both on success and on failure, so a failed check still shows the posts, just
         * unmarked.
         */
        public void handleUpIds(IdList ids) {
            if (host.isAdded()) {
                if (ids != null && list != null) {
                    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                        Post post = (Post) iterator.next();
                        if (ids.contains(post.id))
                            post.upped = true;
                    }

                }
                host.appendPosts(list, loadMore);
            }
        }

        @Override
        public void onRequestFailure(TerenError error) {
            if (host.isAdded()) {
                if (error.getStatusCode() == 401)
                    ((BaseActionBarActivity) host.getActivity()).forceLogout();
                host.appendPosts(list, loadMore);
            }
        }
    }

    /**
     * On success, marks the post upped and adds one to its count; the response body is ignored.
     */
    static class UpPostListener implements RequestListener<UpWishResponse> {
        final PostsFragment host;
        final Post post;

        UpPostListener(PostsFragment postsfragment, Post post) {
            super();
            host = postsfragment;
            this.post = post;
        }

        @Override
        public void onRequestSuccess(UpWishResponse data) {
            handleUpSuccess(data);
        }

        public void handleUpSuccess(UpWishResponse data) {
            if (host.isAdded()) {
                post.pendingup = false;
                post.upped = true;
                // Updated locally rather than from the response, so the shown count is the old
                // count plus one.
                post.stats.upCount++;
                host.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFailure(TerenError error) {
            // A 401 logs out. Any failure ends the pending state, leaving upped and the count as
            // they were.
            if (host.isAdded()) {
                if (error.getStatusCode() == 401)
                    ((BaseActionBarActivity) host.getActivity()).forceLogout();
                post.pendingup = false;
                host.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success, clears upped and takes one from the count; the Integer reply is ignored.
     */
    static class RemoveUpListener implements RequestListener<Integer> {
        final PostsFragment host;
        final Post post;

        RemoveUpListener(PostsFragment postsfragment, Post post) {
            super();
            host = postsfragment;
            this.post = post;
        }

        @Override
        public void onRequestSuccess(Integer data) {
            handleUnupSuccess(data);
        }

        public void handleUnupSuccess(Integer data) {
            if (host.isAdded()) {
                post.pendingup = false;
                post.upped = false;
                post.stats.upCount--;
                host.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFailure(TerenError error) {
            // A 401 logs out. Any failure ends the pending state, leaving upped and the count as
            // they were.
            if (host.isAdded()) {
                if (error.getStatusCode() == 401)
                    ((BaseActionBarActivity) host.getActivity()).forceLogout();
                post.pendingup = false;
                host.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Listens for "mobi.eldaren.postBroadcast". The "action" extra says what happened to the post.
     */
    static class PostBroadcastReceiver extends BroadcastReceiver {
        final PostsFragment host;

        PostBroadcastReceiver(PostsFragment postsfragment) {
            super();
            host = postsfragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception in the handler, such as a failed cast when the host is not a
                // BaseActionBarActivity, is printed and the broadcast dropped.
                Post post = intent.getParcelableExtra("post");
                String action = intent.getStringExtra("action");
                boolean share = intent.getBooleanExtra("share", false);
                if (post != null) {
                    // Published posts are inserted only in the timeline list and, when "share" is
                    // true, handed to the host for sharing.
                    if ("mobi.eldaren.postPublished".equalsIgnoreCase(action)) {
                        if (host.tracker != null)
                            host.tracker.send(MapBuilder.createEvent("post_action", "publich_post", "post_published", null).build());
                        if (host.timeline) {
                            if (host.adapter != null)
                                host.adapter.prependItem(post);
                            if (share)
                                ((BaseActionBarActivity) host.getActivity()).sharePost(post);
                        }
                    } else if ("mobi.eldaren.postDeleted".equalsIgnoreCase(action)) {
                        // Deleted posts are removed from any list, timeline or not.
                        if (host.tracker != null)
                            host.tracker.send(MapBuilder.createEvent("post_action", "publich_post", "post_deleted", null).build());
                        if (host.adapter != null)
                            host.adapter.removeItem(post);
                    }
                } else if ("mobi.eldaren.postPublishedFailed".equalsIgnoreCase(action)) {
                    if (host.tracker != null)
                        host.tracker.send(MapBuilder.createEvent("post_action", "publish_post", "post_publish_failed", null).build());
                    if (host.timeline) {
                        // A missing "status" extra reads as 0 and therefore gives the toast; only
                        // 403 gives the alert dialog tagged BAN_USER_DIALOG.
                        if (intent.getIntExtra("status", 0) == 403)
                            ((BaseActionBarActivity) host.getActivity()).showAlertDialog(host.getString(R.string.error_403), null, "BAN_USER_DIALOG");
                        else
                            Toast.makeText(host.getActivity(), host.getString(R.string.error_post_message), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
