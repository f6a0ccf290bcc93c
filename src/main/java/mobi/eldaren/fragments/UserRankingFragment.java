/*
 * Shows an event or competition ranking in one RankingAdapter, filled from chained API requests
 * whose entries are tagged "me", "friends" or "all". Each step starts the next one whether it
 * succeeded or not; only an HTTP 401 stops the chain and forces a logout. Paging state (page,
 * loading, countLoaded) is shared between the callbacks, and static helpers expose it, and trigger
 * the next page, for code outside the instance such as the UserRankingScrollListener attached to
 * the list. The host activity changes the layout, the menu, the analytics screen name and what a
 * tapped row opens.
 */
package mobi.eldaren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.activities.RankingActivity;
import mobi.eldaren.activities.WebviewActivity;
import mobi.eldaren.adapters.RankingAdapter;
import mobi.eldaren.models.Competition;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.RankingEntry;
import mobi.eldaren.models.RankinkList;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;
import mobi.eldaren.util.ImageHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class UserRankingFragment extends Fragment implements OnRefreshListener {

    /**
     * setRefreshComplete is only called when a full-ranking page succeeds or fails, so the pull
     * indicator stays up through the earlier steps.
     */
    PullToRefreshLayout pullToRefresh;

    /**
     * These three come from the arguments and are passed to every Api request and cancel call, so
     * they pick which ranking is shown.
     */
    private Event event;
    Competition competition;
    private boolean showHistory;

    View contentView;
    private View progressView;

    ListView listView;
    private View refreshView;
    private View footerView;
    private View footerProgress;
    private ImageButton closeButton;

    /**
     * Set true once the count step ends, whether it succeeded or failed, and set false by a
     * refresh or by hideFooter. So it is true only between the count arriving and the last page
     * being reached.
     */
    boolean countLoaded;
    /**
     * Set true whenever a chain step starts and false only when a full-ranking page succeeds or
     * fails; onPrepareOptionsMenu reads it for the spinner.
     */
    boolean loading;
    /**
     * Zero-based index of the next full-ranking page; it only advances after a page of at least 10
     * entries.
     */
    int page;
    RankingAdapter adapter;
    private DisplayMetrics metrics;

    public static void notifyScroll(UserRankingFragment fragment, int scrollPos){
        fragment.notifyProfileScroll(scrollPos);
    }

    /**
     * Has no guard against a request already in flight; isLoading and isCountLoaded let the caller
     * check first.
     */
    public static void requestAllRanking(UserRankingFragment fragment){
        fragment.loadAllRanking();
    }

    public static View getRefreshView(UserRankingFragment fragment){
        return fragment.refreshView;
    }

    public static boolean isCountLoaded(UserRankingFragment fragment){
        return fragment.countLoaded;
    }

    public static boolean isLoading(UserRankingFragment fragment){
        return fragment.loading;
    }

    /**
     * Reads "event", "competition" and an optional "showHistory" flag, which defaults to false.
     */
    public static UserRankingFragment newInstance(Bundle extras){
        UserRankingFragment f = new UserRankingFragment();
        f.setArguments(extras);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = getArguments().getParcelable("event");
        competition = getArguments().getParcelable("competition");
        // Only affects whether the competition banner header is added.
        showHistory = getArguments().getBoolean("showHistory", false);

        metrics = new DisplayMetrics();
        // The screen width is used later to request a banner image sized for the display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Each host sends its own screen name; any other host sends no screen view.
        if( getActivity() instanceof RankingActivity){
            EasyTracker.getInstance(getActivity()).set("&cd", "Global Table");
            EasyTracker.getInstance(getActivity()).send(
                    MapBuilder.createAppView().build()
            );
        }

        if( getActivity() instanceof MatchActivity){
            EasyTracker.getInstance(getActivity()).set("&cd", "Event Table");
            EasyTracker.getInstance(getActivity()).send(
                    MapBuilder.createAppView().build()
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only RankingActivity gets the refresh item, and onPrepareOptionsMenu and
        // onOptionsItemSelected check the same host.
        if (getActivity() instanceof RankingActivity) {
            inflater.inflate(R.menu.ranking_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() instanceof RankingActivity && menu.findItem(R.id.refresh_ranking) != null) {
            // The supportInvalidateOptionsMenu calls in loadRanking and loadAllRanking re-run
            // this, swapping the item to a progress view while loading is true.
            if (loading) {
                MenuItemCompat.setActionView(menu.findItem(R.id.refresh_ranking), R.layout.actionbar_indeterminate_progress);
            } else {
                MenuItemCompat.setActionView(menu.findItem(R.id.refresh_ranking), null);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() instanceof RankingActivity && item.getItemId() == R.id.refresh_ranking) {
            refreshRanking();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MatchActivity gets its own layout, which has the upButton used as a close button below.
        if( getActivity() instanceof MatchActivity ){
            return inflater.inflate(R.layout.fragment_ranking_events, container, false);
        }else {
            return inflater.inflate(R.layout.fragment_ranking, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pullToRefresh = (PullToRefreshLayout) getView().findViewById(R.id.ptr_layout);

        // Registers this fragment as the listener, so a pull calls onRefreshStarted and restarts
        // the chain.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .headerLayout(R.layout.ranking_refresh_header)
                        .scrollDistance(Const.PTR_SIZE)
                        .build())
                .allChildrenArePullable()
                .listener(this).setup(pullToRefresh);

        if( getActivity() instanceof RankingActivity){
            ActionBarHelper.setupSmooth(getActivity(), pullToRefresh, false);
        }else{
            ActionBarHelper.setupSmooth(getActivity(), pullToRefresh);
        }

        if (getActivity() instanceof MatchActivity) {
            closeButton = (ImageButton) getView().findViewById(R.id.upButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MatchActivity) getActivity()).closeRankingFragment();
                }
            });
        }

        contentView = getView().findViewById(R.id.contentView);
        progressView = getView().findViewById(R.id.progress_holder);

        listView = (ListView) getView().findViewById(R.id.listView);
        View emptyView = getView().findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        footerView = getActivity().getLayoutInflater().inflate(R.layout.view_list_footer, null);
        footerProgress = footerView.findViewById(R.id.footer_holder);
        // Added as non-selectable; its progress holder stays visible until hideFooter hides it.
        listView.addFooterView(footerView, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts header rows, so the header count is subtracted to get the
                // adapter index. For example, with the competition banner, position 1 maps to item
                // 0.
                User user = adapter.getItem(position - listView.getHeaderViewsCount()).user;
                if( getActivity() instanceof MatchActivity ){
                    // Tapping your own row does nothing; other users open the info dialog in
                    // MatchActivity and the profile screen elsewhere.
                    if( user.id != TerenApp.getApp().getCurrentUser().id )
                        ((BaseActionBarActivity)getActivity()).showUserInfoDialog(user);
                }else{
                    if( adapter.getItem(position - listView.getHeaderViewsCount()).user.id != TerenApp.getApp().getCurrentUser().id )
                        openProfile(adapter.getItem(position - listView.getHeaderViewsCount()).user);
                }
            }
        });
    }

    private void openProfile(User user) {
        Intent i = new Intent(getActivity(), ProfileActivity.class);
        // The id is passed as a string extra named "id".
        i.putExtra("id", Long.toString(user.id));
        startActivity(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Added before setAdapter below, because older Android versions only accept header views
        // on a ListView before an adapter is set.
        if( competition != null && !showHistory ) {
            View header = getActivity().getLayoutInflater().inflate(R.layout.ranking_competition_header, null);
            NetworkImageView photoView = (NetworkImageView) header.findViewById(R.id.cpt_photo_view);

            if( !TextUtils.isEmpty(competition.photoUrl) ){
                // no_banner is the placeholder while the image loads.
                ImageHelper.loadImage(ImageHelper.parseImage(metrics.widthPixels, 5, competition.photoUrl), R.drawable.no_banner, photoView);
            }

            // The banner only becomes tappable when a terms URL exists; it opens WebviewActivity
            // with that URL.
            if( !TextUtils.isEmpty(competition.termsUrl) ) {
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), WebviewActivity.class);
                        i.putExtra("action", 3);
                        i.putExtra("url", competition.termsUrl);
                        startActivity(i);
                    }
                });
            }
            listView.addHeaderView(header, null, false);
        }

        // The paging state is reset, progress is shown in place of the list, and the chain starts.
        page = 0;
        countLoaded = false;

        adapter = new RankingAdapter(getActivity(), competition);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new UserRankingScrollListener(this));
        setContentVisible(false, false);
        loadRanking();
    }


    /**
     * Does nothing until both views exist. Visibility switches at once, so of each animated pair
     * only the fade-in of the view being shown is visible.
     */
    private void setContentVisible(boolean visible, boolean animated){
        if( progressView == null || contentView == null ) return;

        if( visible ){
            contentView.setVisibility(View.VISIBLE);
            if( animated ) {
                ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f).start();
                ObjectAnimator.ofFloat(progressView, "alpha", 1f, 0f).start();
            }
            progressView.setVisibility(View.GONE);
        }else{
            progressView.setVisibility(View.VISIBLE);
            if( animated ) {
                ObjectAnimator.ofFloat(progressView, "alpha", 0f, 1f).start();
                ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f).start();
            }
            contentView.setVisibility(View.GONE);
        }
    }

    private void setContentVisibleAnimated(boolean visible){
        setContentVisible(visible, true);
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshRanking();
    }

    /**
     * Asks the Api to cancel all four request kinds before clearing the adapter and restarting
     * from page 0. The footer progress comes back because hideFooter may have hidden it.
     */
    private void refreshRanking() {
        Api.getInstance().cancelGetUserRanking(event, competition, TerenApp.getApp().getCurrentUser().id);
        Api.getInstance().cancelGetRankingCount(event, competition);
        Api.getInstance().cancelGetFollowingRanking(event, competition);
        Api.getInstance().cancelGetAllRanking(event, competition);

        page = 0;
        countLoaded = false;
        footerProgress.setVisibility(View.VISIBLE);

        adapter.clearList();
        loadRanking();
        // The list stays hidden until the own entry or a full-ranking page arrives and shows it
        // again.
        setContentVisibleAnimated(false);

    }

    // Loads the own entry first, then followed users, the total count and finally the paged full ranking.
    private void loadRanking() {
        loading = true;
        if( getActivity() instanceof RankingActivity){
            getActivity().supportInvalidateOptionsMenu();
        }
        Api.getInstance().getUserRanking(event, competition, TerenApp.getApp().getCurrentUser().id, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onRankingLoaded((RankingEntry)result);
            }

            public void onRankingLoaded(RankingEntry rnk) {
                if (isAdded()) {
                    // A null entry adds nothing and keeps the progress view up; the chain still
                    // moves on to the followed users.
                    if (rnk != null) {
                        rnk.section = "me";
                        adapter.addItem(rnk);
                        // MatchActivity also gets the user's own entry.
                        if (getActivity() instanceof MatchActivity) {
                            ((MatchActivity) getActivity()).setMyRanking(rnk);
                        }
                        setContentVisibleAnimated(true);
                    }
                    loadFriendsRanking();
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (isAdded()) {
                    // A 401 logs out and ends the chain; any other failure skips to the followed
                    // users.
                    if (error.getStatusCode() == 401) {
                        ((BaseActionBarActivity) getActivity()).forceLogout();
                    } else {
                        loadFriendsRanking();
                    }
                }
            }
        });
    }

    /**
     * The count is handed to the adapter as a string. On success or a non-401 failure, countLoaded
     * becomes true and the first full page is requested.
     */
    final void loadRankingCount() {
        loading = true;
        Api.getInstance().getRankingCount(event, competition, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onCountLoaded((Integer)result);
            }

            public void onCountLoaded(Integer count) {

                if (isAdded()) {
                    adapter.setTotalCount(Integer.toString(count));
                    countLoaded = true;
                    requestAllRanking(UserRankingFragment.this);
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (isAdded()) {
                    if (error.getStatusCode() == 401) {
                        ((BaseActionBarActivity) getActivity()).forceLogout();
                    } else {
                        countLoaded = true;
                        requestAllRanking(UserRankingFragment.this);
                    }
                }
            }
        });
    }

    /**
     * A null list adds nothing. On success or a non-401 failure, the chain moves on to the count.
     */
    final void loadFriendsRanking() {
        loading = true;
        Api.getInstance().getFolowingRanking(event, competition, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onFriendsLoaded((RankinkList)result);
            }

            public void onFriendsLoaded(RankinkList list) {
                if (isAdded()) {
                    if (list != null) {
                        for (RankingEntry i : list) {
                            i.section = "friends";
                        }
                        adapter.addList(list);
                    }
                    loadRankingCount();
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (isAdded()) {
                    if (error.getStatusCode() == 401) {
                        ((BaseActionBarActivity) getActivity()).forceLogout();
                    } else {
                        loadRankingCount();
                    }
                }
            }
        });
    }

    /**
     * Requests the page at the current index. On success it ends the pull refresh, clears loading,
     * refreshes the menu and tags entries "all".
     */
    private void loadAllRanking() {
        loading = true;
        Api.getInstance().getAllRanking(event, competition, page, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onAllLoaded((RankinkList)result);
            }

            public void onAllLoaded(RankinkList list) {
                if (isAdded()) {
                    pullToRefresh.setRefreshComplete();
                    if( getActivity() instanceof RankingActivity) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    loading = false;

                    if (list != null) {
                        for (RankingEntry i : list) {
                            i.section = "all";
                        }
                        adapter.addList(list);
                        // A short page means there is nothing more to load
                        if (list.size() < 10) {
                            hideFooter();
                        } else {
                            page++;
                        }
                    } else {
                        hideFooter();
                    }
                    // Covers the case where there was no own entry, so the list was still hidden.
                    if (contentView.getVisibility() == View.GONE) {
                        setContentVisibleAnimated(true);
                    }
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (isAdded()) {
                    loading = false;
                    pullToRefresh.setRefreshComplete();
                    if( getActivity() instanceof RankingActivity){
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    // On a non-401 failure page is not advanced and countLoaded stays true, so a
                    // later request asks for the same page again.
                    if (error.getStatusCode() == 401) {
                        ((BaseActionBarActivity) getActivity()).forceLogout();
                    } else {
                        if (contentView.getVisibility() == View.GONE) {
                            setContentVisibleAnimated(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clearing countLoaded makes isCountLoaded report false, and the footer spinner disappears.
     */
    final void hideFooter(){
        countLoaded = false;
        footerProgress.setVisibility(View.GONE);
    }

    private void notifyProfileScroll(int scrollPos){
        // Only a ProfileActivity host is told about scroll positions; other hosts ignore them.
        if( getActivity() instanceof ProfileActivity) {
            ((ProfileActivity) getActivity()).onNewScroll(scrollPos);
        }
    }
}
