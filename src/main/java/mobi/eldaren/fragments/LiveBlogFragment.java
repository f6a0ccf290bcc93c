/*
 * Shows the comment feed for the match held by the hosting MatchActivity, loading it page by page,
 * with each request sending the id of the last comment already shown. A full load, on first
 * display or on pull-to-refresh, clears the adapter, shows the progress view and sets initialLoad
 * so that the adapter is not consulted for the id. CommentsPageListener then appends the page,
 * ends the pull indicator, reveals the content and clears initialLoad. The public static accessors
 * expose the pending and refreshing flags, the header, the match, scroll dispatch and a page load
 * to other classes. Comments broadcast locally under "BROADCAST_COMMENT" are prepended by
 * NewCommentReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.adapters.LiveblogAdapter;
import mobi.eldaren.models.BroadcastComment;
import mobi.eldaren.models.BroadcastCommentsList;
import mobi.eldaren.models.Event;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class LiveBlogFragment extends Fragment implements OnRefreshListener {

    /**
     * This field is set in onCreate, but notifyNewScroll reads the "position" argument again
     * instead of using it.
     */
    private int position;
    private View contentView;
    private View progressView;
    private ListView listView;
    PullToRefreshLayout refreshLayout;
    private View headerView;

    private View footerView;
    private View footerProgress;

    private Event match;
    LiveblogAdapter adapter;
    /**
     * Set by requestComments and cleared only by a CommentsPageListener callback whose reply is
     * still current and whose fragment is still added.
     */
    boolean requestPending;

    /**
     * While true, getLastCommentId ignores the adapter, so the next request starts the feed over.
     * It is cleared once a first page has been handled successfully.
     */
    boolean initialLoad;
    /**
     * Set by every full load and cleared only in hideFooterLoading, which runs when a page is null
     * or has fewer than 20 comments.
     */
    private boolean refreshing;

    public static void dispatchScroll(LiveBlogFragment fragment, int y) {
        fragment.notifyNewScroll(y);
    }

    static void showContent(LiveBlogFragment fragment, boolean visible) {
        fragment.setContentVisible(visible);
    }

    public static View getHeaderView(LiveBlogFragment fragment) {
        return fragment.headerView;
    }

    public static Event getMatch(LiveBlogFragment fragment) {
        return fragment.match;
    }

    public static boolean isRefreshing(LiveBlogFragment fragment) {
        return fragment.refreshing;
    }

    public static boolean isRequestPending(LiveBlogFragment fragment) {
        return fragment.requestPending;
    }

    public static void loadComments(LiveBlogFragment fragment) {
        fragment.requestComments();
    }

    public static LiveBlogFragment newInstance(Bundle args) {
        LiveBlogFragment fragment = new LiveBlogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LiveBlogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        // The receiver is registered before any view exists. onReceive drops comments until
        // onActivityCreated has created the adapter.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentReceiver,
                new IntentFilter("BROADCAST_COMMENT"));
    }

    /**
     * The field initializer runs when the fragment is constructed, before onCreate, so the
     * receiver exists when it is registered.
     */
    private BroadcastReceiver commentReceiver = new NewCommentReceiver(this);

    @Override
    public void onDestroy() {
        if (commentReceiver != null) {
            // A failure to unregister is only logged, so super.onDestroy() still runs.
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_blog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.tr_pull_to_refresh_layout);
        // Every child of the layout starts a pull, and this fragment receives onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .headerLayout(R.layout.view_progress_refresh)
                        .scrollDistance(Const.PTR_SIZE).build())
                .allChildrenArePullable()
                .listener(this)
                .setup(refreshLayout);
        ActionBarHelper.setupSmooth(getActivity(), refreshLayout);

        contentView = getView().findViewById(R.id.tr_content_view);
        progressView = getView().findViewById(R.id.tr_progress_view);
        listView = (ListView) getView().findViewById(R.id.tr_live_blog_list_view);

        // The header and footer are added here, before onActivityCreated calls setAdapter, as
        // older ListView versions require. Both are added as non-selectable rows.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header_broadcast_list, null);
        listView.addHeaderView(headerView, null, false);

        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_progress_view, null);
        footerProgress = footerView.findViewById(R.id.tr_footer_progress);
        // The footer spinner stays visible while more pages may follow. hideFooterLoading hides
        // it.
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new LiveblogAdapter(getActivity().getApplicationContext());
        listView.setAdapter(adapter);

        // The first load starts with the progress view shown and no fade, since nothing was
        // visible before.
        initialLoad = true;
        refreshing = true;
        switchContentViews(false, false);

        if(getActivity() instanceof MatchActivity){
            match = ((MatchActivity)getActivity()).getMatch();

            // Without a match no request is sent and no scroll listener is attached, so the
            // progress view stays up.
            if(match != null){
                if(adapter.getCount() == 0){
                    Log.i("TREKER", "RESUME COUNT " + adapter.getCount() + "");
                    requestComments();
                }

                // The scroll listener is attached only after a match is known, because
                // requestComments reads match.id.
                listView.setOnScrollListener(new LiveBlogScrollListener(this));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getActivity()).set("&cd", "Live Blog");
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createAppView().build());
    }

    @Override
    public void onRefreshStarted(View view) {
        reloadComments();
    }

    private void reloadComments(){
        // Without a match there is nothing to reload, so the pull only ends.
        if(match == null){
            refreshLayout.setRefreshComplete();
            return;
        }
        // The same flags as the first load are set. Together with clearing the adapter, they make
        // the next request start the feed over.
        initialLoad = true;
        refreshing = true;

        // The footer spinner is shown again because a previous short page may have hidden it.
        footerProgress.setVisibility(View.VISIBLE);
        adapter.clearList();
        setContentVisible(false);
        requestComments();
    }

    final String getLastCommentId(){
        // After a successful first page, initialLoad is false and the id of the adapter's last
        // comment is returned. During a full load, or before the adapter exists, the adapter is
        // not consulted.
        return initialLoad ? "" : (adapter != null ? adapter.getLastId() : "");
    }

    private void requestComments(){
        // Set before sending and cleared by both callbacks in CommentsPageListener while the fragment is added.
        requestPending = true;
        // The id is read twice, once for the request and once for the listener, and both reads
        // happen before any reply, so they match. Callers inside the fragment reach this only when
        // match is non-null.
        Api.getInstance().getBroadcastComments(match.id, getLastCommentId(), new CommentsPageListener(this, getLastCommentId()));
    }

    final void hideFooterLoading(){
        refreshing = false;
        footerProgress.setVisibility(View.GONE);
    }

    private void switchContentViews(boolean showContent, boolean animate) {
        // Does nothing until onViewCreated has found both views.
        if(progressView != null && contentView != null) {
            if (showContent) {
                contentView.setVisibility(View.VISIBLE);
                // The visibility is set whether or not the change animates. The animated path only
                // adds an alpha cross-fade between the two views.
                if (animate) {
                    ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f).start();
                    ObjectAnimator.ofFloat(progressView, "alpha", 1f, 0f).start();
                }
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                if (animate) {
                    ObjectAnimator.ofFloat(progressView, "alpha", 0f, 1f).start();
                    ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f).start();
                }
                contentView.setVisibility(View.GONE);
            }
        }
    }

    private void setContentVisible(boolean visible){
        switchContentViews(visible, true);
    }

    private void notifyNewScroll(int y){
        // Hosts of any other type get no scroll updates. MatchActivity receives this page's
        // position together with the offset.
        if(getActivity() instanceof MatchActivity){
            ((MatchActivity)getActivity()).onNewScroll(getArguments().getInt("position"), y);
        }
    }


    /**
     * Handles one page of comments. While the fragment is added and the page is still the one awaited,
     * both paths clear requestPending and end the pull-to-refresh indicator.
     */
    public static class CommentsPageListener implements RequestListener {
        final LiveBlogFragment fragment;
        /**
         * The last comment id the page was asked after. A reply asked for before a reload, when the
         * fragment now awaits another id, is dropped.
         */
        final String lastId;

        CommentsPageListener(final LiveBlogFragment fragment, final String lastId) {
            this.fragment = fragment;
            this.lastId = lastId;
        }

        @Override
        public void onRequestSuccess(final Object data) {
            onCommentsLoaded((BroadcastCommentsList) data);
        }

        @Override
        public void onRequestFailure(final TerenError error) {
            if(fragment.isAdded() && lastId.equals(fragment.getLastCommentId())) {
                // A 401 forces a logout. Other errors only end the pending state below.
                if(error.getStatusCode() == 401)
                    ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
                fragment.requestPending = false;
                if(fragment.refreshLayout != null)
                    fragment.refreshLayout.setRefreshComplete();
                // On a failed full load the content view is still revealed, so the progress view
                // does not stay up. initialLoad stays true, so the next request again starts from
                // the first page.
                if(fragment.initialLoad)
                    LiveBlogFragment.showContent(fragment, true);
            }
        }

        public void onCommentsLoaded(final BroadcastCommentsList commentsList) {
            if(fragment.isAdded() && lastId.equals(fragment.getLastCommentId())) {
                fragment.requestPending = false;
                if(fragment.refreshLayout != null)
                    fragment.refreshLayout.setRefreshComplete();

                if(commentsList != null) {
                    // The page is appended after the rows already shown.
                    fragment.adapter.addList(commentsList);

                    // Only the first page updates the title, using the time of item 0 followed by
                    // an apostrophe, e.g. a time of 45 gives "45'".
                    if (fragment.initialLoad && commentsList.size() > 0) {
                        if (fragment.getActivity() instanceof MatchActivity)
                            ((MatchActivity) fragment.getActivity()).updateTitle(fragment.adapter.getItem(0).time + "'");
                    }

                    // A page of fewer than 20 comments is taken as the last one: a page of 20
                    // keeps the footer, while a page of 12 hides it and clears refreshing.
                    if (commentsList.size() < 20)
                        fragment.hideFooterLoading();
                } else {
                    fragment.hideFooterLoading();
                }

                if(fragment.initialLoad) {
                    LiveBlogFragment.showContent(fragment, true);
                    // initialLoad is cleared only after the page has been added, so the next
                    // getLastCommentId returns the adapter's last id.
                    fragment.initialLoad = false;
                }
            }
        }
    }

    static class NewCommentReceiver extends BroadcastReceiver {
        final LiveBlogFragment fragment;

        NewCommentReceiver(final LiveBlogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception, such as a failed cast of the extra, is logged and that comment is
                // dropped.
                if (intent.getParcelableExtra("broadcast_comment") != null) {
                    if (fragment.adapter != null) {
                        // A broadcast comment is put at the start of the list, unlike pages, which
                        // are appended.
                        fragment.adapter.prependItem((BroadcastComment) intent.getParcelableExtra("broadcast_comment"));
                    }
                }
            } catch (Exception no_id) {
                no_id.printStackTrace();
            }
        }
    }
}
