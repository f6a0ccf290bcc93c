/*
 * Shows a paged, pull-to-refresh list of posts inside either a home or a profile screen, with the
 * header and empty view picked by the hosting activity. loadPosts fetches the page after the
 * adapter's last id, and on resume loadNewPosts fetches posts newer than its first id. For
 * registered users both results go through processPostsWithUps, which marks posts the user already
 * upped, before addPosts hands them to the adapter. The flags firstLoad, loading and hasMorePosts
 * are exposed through static accessors to TopicsScrollListener, which this fragment attaches to
 * the list. Up and un-up actions change the post in place and redraw, and a local profile
 * broadcast rebuilds the adapter.
 */
package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Collections;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.HomeActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.adapters.TopicsAdapter;
import mobi.eldaren.models.IdList;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.PostList;
import mobi.eldaren.models.UpWishResponse;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TopicsFragment extends Fragment implements OnRefreshListener {
    private final static String TAG = "TOPICS";

    private View contentView;
    private View loadingView;
    private EasyTracker tracker;

    ListView listView;
    TopicsAdapter adapter;
    DisplayMetrics metrics;
    private View headerView;
    private View footerView;

    private View homeEmptyView;
    private View profileEmptyView;

    private View footerProgress;

    private PullToRefreshLayout pullToRefresh;

    /**
     * Passed unchanged as the category of every getAllPosts and getNewPosts call; nothing in this
     * class reassigns it.
     */
    private String category = "topics";

    /**
     * While true, both cursor getters return 0, so a request starts from the top; the next
     * addPosts reveals the content and clears it.
     */
    private boolean firstLoad;
    /**
     * Set by loadPosts and cleared by addPosts, so it stays true while a page request is
     * outstanding; read through isLoading.
     */
    private boolean loading;
    /**
     * Cleared by hideFooterProgress and set back to true only in onActivityCreated and
     * refreshPosts, so once a short or failed page arrives, paging stays off until a refresh.
     */
    private boolean hasMorePosts;
    /**
     * Kept as a field so profileReceiver can give the rebuilt adapter the same listener.
     */
    private TopicsAdapter.PostActionsListener postActionsListener;

    // Accessors used by the scroll listener
    public static void notifyScroll(TopicsFragment fragment, int state) {
        fragment.notifyActivityScroll(state);
    }

    public static View getHeaderView(TopicsFragment fragment) {
        return fragment.headerView;
    }

    /**
     * The fragment argument is ignored; the constant tag is returned.
     */
    public static String getLogTag(TopicsFragment fragment) {
        return TAG;
    }

    public static boolean hasMorePosts(TopicsFragment fragment) {
        return fragment.hasMorePosts;
    }

    public static boolean isLoading(TopicsFragment fragment) {
        return fragment.loading;
    }

    /**
     * Starts a request from the current cursor without checking loading or hasMorePosts itself.
     */
    public static void loadMorePosts(TopicsFragment fragment) {
        fragment.loadPosts();
    }

    public static TopicsFragment newInstance() {
        return new TopicsFragment();
    }

    /**
     * Rebuilds the adapter around the current list so every row is drawn again after a profile
     * update, with the same post actions listener. It does nothing before onActivityCreated has
     * created an adapter.
     */
    final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && adapter != null) {
                PostList currentList = adapter.getList();
                adapter = new TopicsAdapter(getActivity(), metrics);
                adapter.setPostActionsListener(postActionsListener);
                listView.setAdapter(adapter);
                // The old list is captured before the swap and added to the new adapter after
                // setAdapter, so rows keep their order.
                adapter.addList(currentList);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the receiver spans the fragment's
        // whole life, across view recreation; the action string must match the sender's.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(profileReceiver, new IntentFilter("mobi.eldaren.profile_updated"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pullToRefresh = (PullToRefreshLayout) getView().findViewById(R.id.ptr_layout);
        // listener(this) routes the pull gesture to onRefreshStarted.
        ActionBarPullToRefresh
                .from(getActivity())
                .options(Options.create()
                        .headerLayout(R.layout.ptr_header)
                        .scrollDistance(Const.PTR_SIZE)
                        .build())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefresh);
        ActionBarHelper.setupSmooth(getActivity(), pullToRefresh);

        contentView = getView().findViewById(R.id.topics_content);
        loadingView = getView().findViewById(R.id.topics_loading);

        listView = (ListView) getView().findViewById(R.id.topics_listview);

        homeEmptyView = getView().findViewById(R.id.empty_home);
        profileEmptyView = getView().findViewById(R.id.empty_profile);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null);
        footerProgress = footerView.findViewById(R.id.lfProgress);
        // Header and footer are both added before setAdapter in onActivityCreated, which older
        // ListView versions require; the false argument makes the footer unselectable.
        listView.addFooterView(footerView, null, false);

        // The loading view is shown at once, without a fade, until addPosts delivers the first
        // page.
        setContentShown(false, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());

        firstLoad = true;
        hasMorePosts = true;
        // When the host is neither activity, no header is added, headerView stays null and no
        // empty view is set on the list.
        if (getActivity() instanceof HomeActivity) {
          headerView = getActivity().getLayoutInflater().inflate(R.layout.home_header, null);
          listView.addHeaderView(headerView, null, false);
          listView.setEmptyView(homeEmptyView);
          profileEmptyView.setVisibility(View.GONE);
        }
        else if (getActivity() instanceof ProfileActivity) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.profile_header, null);
            listView.addHeaderView(headerView, null, false);
            listView.setEmptyView(profileEmptyView);
            homeEmptyView.setVisibility(View.GONE);
        }

        // The screen metrics are measured once here and handed to every adapter this class builds.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        adapter = new TopicsAdapter(getActivity().getApplicationContext(), metrics);
        postActionsListener = new TopicsAdapter.PostActionsListener() {
          @Override
          public void onTogglePostFavorite(Post post) {
            // Each action does nothing outside a BaseActionBarActivity and sends unregistered
            // users to registration instead of acting.
            if (getActivity() instanceof BaseActionBarActivity) {
                if (TerenApp.getApp().isRegistrationCompleted()) {
                    toggleUpPost(post);
                }
                else {
                    ((BaseActionBarActivity)getActivity()).loadRegisterActivity();
                }
            }
          }

          @Override
          public void onPostShare(Post post) {
            if (getActivity() instanceof BaseActionBarActivity) {
                if (TerenApp.getApp().isRegistrationCompleted()) {
                    ((BaseActionBarActivity) getActivity()).sharePost(post);
                }
                else {
                    ((BaseActionBarActivity)getActivity()).loadRegisterActivity();
                }
            }
          }

          @Override
          public void onPostComment(Post post) {
            if (getActivity() instanceof BaseActionBarActivity) {
                if (TerenApp.getApp().isRegistrationCompleted()) {
                    ((BaseActionBarActivity) getActivity()).loadSinglePost(post.token);
                }
                else {
                    ((BaseActionBarActivity)getActivity()).loadRegisterActivity();
                }
            }
          }
        };
        adapter.setPostActionsListener(postActionsListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof BaseActionBarActivity) {
                    ((BaseActionBarActivity) getActivity()).loadSinglePost(adapter.getList().get(position - listView.getHeaderViewsCount()).token);
                }
            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull clears the list and reloads from the first page with animation.
        refreshPosts(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        // tracker is only assigned in onActivityCreated.
        if (tracker != null) {
            // "&cd" is the Google Analytics screen name field, set before sending the app view
            // hit.
            tracker.set("&cd", "Topics");
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // When the adapter holds no posts, only the scroll listener is attached and no request is
        // made here; otherwise posts newer than the first one are fetched.
        if (adapter != null) {
            adapter.updateList();
            if (adapter.getCount() == 0) {
                applyScrollListener();
            }
            else {
                loadNewPosts();
            }
        }
    }

    private void applyScrollListener() {
        Log.i(TAG, "applyScrollListener: ");
        if (listView != null) {
            Log.i(TAG, "applyScrollListener: ");
            listView.setOnScrollListener(new TopicsScrollListener(this));
        }
    }

    private void setContentShown(boolean shown, boolean animate) {
        // Guards against calls before onViewCreated has found both views.
        if (loadingView == null || contentView == null) {
            return;
        }
        // Visibility switches at once; only the view being shown visibly fades, since the other is
        // hidden in the same call.
        if (shown) {
            contentView.setVisibility(View.VISIBLE);
            if (animate) {
                ObjectAnimator.ofFloat(contentView, "alpha", 0, 1).start();
                ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0).start();
            }
            loadingView.setVisibility(View.GONE);
        }
        else {
            loadingView.setVisibility(View.VISIBLE);
            if (animate) {
                ObjectAnimator.ofFloat(loadingView, "alpha", 0, 1).start();
                ObjectAnimator.ofFloat(contentView, "alpha", 1, 0).start();
            }
            contentView.setVisibility(View.GONE);
        }
    }

    private void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    private void refreshPosts(boolean animate) {
        // The list is cleared and firstLoad set before loadPosts, so the new request asks with
        // cursor 0, and any older reply still in flight fails the cursor check in handlePosts and
        // is dropped.
        setContentShown(false, animate);
        adapter.clearList();
        firstLoad = true;
        hasMorePosts = true;
        loadPosts();
    }

    private long getLastPostId() {
        // After the first page, if the adapter's last id is 120, the next page request passes 120.
        return (firstLoad) ? 0 : adapter.getLastId();
    }

    private long getFirstPostId() {
        return (firstLoad) ? 0 : adapter.getFirstId();
    }

    private void loadPosts() {
        loading = true;
        if (footerProgress != null) {
            footerProgress.setVisibility(View.VISIBLE);
        }
        // A reply for a cursor other than the one now awaited (one asked for before a refresh) is
        // dropped.
        final long lastPostId = getLastPostId();
        Api.getInstance().getAllPosts(category, lastPostId, new RequestListener() {
            @Override
            public void onRequestSuccess(Object obj) {
                handlePosts((PostList) obj);
            }

            private void handlePosts(PostList posts) {
                // Registered users get the up-check step before the page is appended; others get
                // the page as it came.
                if (isAdded() && lastPostId == getLastPostId()) {
                    if (TerenApp.getApp().isRegistrationCompleted()) {
                        processPosts(posts);
                    }
                    else {
                        appendPosts(posts);
                    }
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (isAdded() && lastPostId == getLastPostId()) {
                    // A 401 logs the user out; the cast expects the host to be a
                    // BaseActionBarActivity.
                    if (error.getStatusCode() == 401) {
                        ((BaseActionBarActivity)getActivity()).forceLogout();
                    }
                    // A failed page counts as the end of the list: it hides the footer, stops
                    // paging and clears loading.
                    appendPosts(null);
                }
            }
        });
    }

    private void loadNewPosts() {
        Log.i(TAG, "loadNewPosts: ");

        // Unlike loadPosts, no cursor check guards the reply and the loading flag is left alone.
        Api.getInstance().getNewPosts(category, getFirstPostId(), new RequestListener() {
            @Override
            public void onRequestSuccess(Object obj) {
                handleNewPosts((PostList) obj);
            }

            private void handleNewPosts(PostList posts) {
                if (isAdded() && posts != null) {
                    // Reversed in place, so the adapter receives the server's order backwards
                    // before prepending.
                    Collections.reverse(posts);
                    if (TerenApp.getApp().isRegistrationCompleted()) {
                        processPostsWithUps(posts, true);
                    }
                    else {
                        addPosts(posts, true);
                    }
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (isAdded()) {
                    if (error.getStatusCode() == 401) {
                        ((BaseActionBarActivity)getActivity()).forceLogout();
                    }
                    else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.new_posts_load_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sends every post id in one checkUps request and marks each post whose id is in the reply;
     * with posts 5, 7 and 9 and a reply holding 7, only post 7 gets upped. A failed check still
     * adds the posts, all unmarked, and a null list skips the request and goes straight to
     * addPosts.
     */
    private void processPostsWithUps(final PostList posts, final boolean prepend) {
        if (posts != null) {
            long[] ids = new long[posts.size()];
            for (int i = 0; i < posts.size(); i++) { ids[i] = posts.get(i).id; }
            Api.getInstance().checkUps(ids, new RequestListener() {
                @Override
                public void onRequestSuccess(Object obj) {
                    handleUpIds((IdList) obj);
                }

                private void handleUpIds(IdList result) {
                    if (isAdded()) {
                        if (result != null && posts != null) {
                            for (Post post : posts) {
                                if (result.contains(post.id)) {
                                    post.upped = true;
                                }
                            }
                        }
                        addPosts(posts, prepend);
                    }
                }

                @Override
                public void onRequestFailure(TerenError error) {
                    if (isAdded()) {
                        if (error.getStatusCode() == 401) {
                            ((BaseActionBarActivity)getActivity()).forceLogout();
                        }
                        addPosts(posts, prepend);
                    }
                }
            });
        }
        else {
            addPosts(null, prepend);
        }
    }

    private void processPosts(PostList posts) {
        processPostsWithUps(posts, false);
    }

    /**
     * Prepending never touches the footer or hasMorePosts; appending ends paging when a page is
     * shorter than Const.POST_COUNT or is null.
     */
    final void addPosts(PostList posts, boolean prepend) {
        if (posts != null) {
            if (prepend) {
                adapter.prependList(posts);
            }
            else {
                adapter.addList(posts);
                // A full page leaves paging on, so a further request may simply return fewer posts
                // later.
                if (posts.size() < Const.POST_COUNT) {
                    hideFooterProgress();
                }
            }
        }
        else if (!prepend) {
            hideFooterProgress();
        }
        // Called after every result, including new-post prepends, so a pull refresh indicator is
        // always stopped.
        if (pullToRefresh != null) {
            pullToRefresh.setRefreshComplete();
        }
        // firstLoad is cleared only here, so cursors switch to the adapter's ids once the first
        // batch, appended or prepended, has been added.
        if (firstLoad) {
            setContentShown(true);
            firstLoad = false;
        }
        loading = false;
    }

    private void appendPosts(PostList posts) {
        addPosts(posts, false);
    }

    private void hideFooterProgress() {
        // Paging stops here together with hiding the spinner, so the two never disagree.
        hasMorePosts = false;
        if (footerProgress != null) {
            footerProgress.setVisibility(View.GONE);
        }
    }

    public void toggleUpPost(Post post) {
        // The request chosen is the opposite of the post's current upped state.
        upPost(post, !post.upped);
    }

    /**
     * pendingup is set and the row redrawn before the request, so the adapter can show the pending
     * state. Every handler clears it; a failure leaves upped and the count as they were.
     */
    public void upPost(final Post post, boolean isUp) {
        post.pendingup = true;
        adapter.notifyDataSetChanged();

        if (isUp) {
            Api.getInstance().upPost(post.id, new RequestListener() {
                @Override
                public void onRequestSuccess(Object obj) {
                    handleUpSuccess((UpWishResponse) obj);
                }

                private void handleUpSuccess(UpWishResponse response) {
                    if (isAdded()) {
                        post.pendingup = false;
                        post.upped = true;
                        // The count is changed by one locally rather than taken from the reply.
                        post.stats.upCount++;
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onRequestFailure(TerenError error) {
                    if (isAdded()) {
                        if (error.getStatusCode() == 401) {
                            ((BaseActionBarActivity)getActivity()).forceLogout();
                        }
                        post.pendingup = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        else {
            Api.getInstance().upRemove(post.id, new RequestListener() {
                @Override
                public void onRequestSuccess(Object obj) {
                    handleUnupSuccess((Integer) obj);
                }

                private void handleUnupSuccess(Integer result) {
                    if (isAdded()) {
                        post.pendingup = false;
                        post.upped = false;
                        // The Integer reply isn't read; the local count drops by one.
                        post.stats.upCount--;
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onRequestFailure(TerenError error) {
                    if (isAdded()) {
                        if (error.getStatusCode() == 401) {
                            ((BaseActionBarActivity)getActivity()).forceLogout();
                        }
                        post.pendingup = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void notifyActivityScroll(int state) {
        // The host receives the raw scroll state from the scroll listener; a profile host also
        // receives the int stored under "position" in this fragment's arguments.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).onNewScroll(state);
        }
        if (getActivity() instanceof ProfileActivity) {
            ((ProfileActivity)getActivity()).onNewScroll(getArguments().getInt("position"), state);
        }
    }
}
