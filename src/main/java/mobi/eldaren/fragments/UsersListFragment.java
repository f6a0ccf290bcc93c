/*
 * Shows a paged, pull-to-refresh list of users. Outside UsersActivity it lists followers (action
 * 1) or following (action 2) of userId. Inside UsersActivity it lists the authors from the ups
 * list that getPostUps returns. fetchPage asks the Api for the next page at a cursor, and each
 * reply goes through a handler into onPageLoaded, which appends to the adapter and decides whether
 * more pages remain. The scroll listener reaches paging through the static accessors, while
 * pull-to-refresh and the refresh menu item call resetList to restart. The loading, firstLoad,
 * hasMore, page and lastId fields are the paging state these methods share.
 */
package mobi.eldaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.HomeActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.activities.UsersActivity;
import mobi.eldaren.adapters.UsersAdapter;
import mobi.eldaren.models.UpList;
import mobi.eldaren.models.UpWishResponse;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class UsersListFragment extends Fragment implements OnRefreshListener {

    PullToRefreshLayout ptrLayout;
    UsersAdapter adapter;
    /**
     * True from fetchPage until a reply is handled or resetList runs; the scroll listener reads it
     * through isLoading, and onPrepareOptionsMenu turns it into a progress view.
     */
    boolean loading;
    private boolean firstLoad;
    /**
     * Cleared by markExhausted once a page comes back short, null or, for followers and following,
     * failed; only resetList sets it back to true.
     */
    private boolean hasMore;

    private TextView emptyView;
    private View loadingView;

    ListView listView;
    private View footerView;
    /**
     * Inflated only outside UsersActivity; there it stays null, which is then what getHeaderView
     * returns.
     */
    private View headerView;

    /**
     * 1 asks for followers and 2 for following outside UsersActivity; 3 makes the ups cursor come
     * from lastId instead of page.
     */
    int action;
    private String userId;

    /**
     * Zero-based page index for followers and following, advanced by one after each page they
     * handle.
     */
    int page = 0;
    /**
     * Id of the last entry of the latest ups page, used as the next cursor when action is 3.
     */
    long lastId;

    // Accessors used by the list's scroll listener.
    public static void dispatchNewScroll(UsersListFragment fragment, int y) {
        fragment.notifyNewScroll(y);
    }

    public static View getHeaderView(UsersListFragment fragment) {
        return fragment.headerView;
    }

    public static boolean canLoadMore(UsersListFragment fragment) {
        return fragment.hasMore;
    }

    public static boolean isLoading(UsersListFragment fragment) {
        return fragment.loading;
    }

    public static void loadNextPage(UsersListFragment fragment) {
        fragment.fetchPage();
    }

    /**
     * Both factories only attach arguments; onCreate reads action and userId from them, so a
     * fragment must be built through one of these.
     */
    public static UsersListFragment newInstance(int action, String userId) {
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putString("userId", userId);

        UsersListFragment f = new UsersListFragment();
        f.setArguments(args);
        return f;
    }

    public static UsersListFragment newInstance(Bundle args) {
        UsersListFragment f = new UsersListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getArguments().getInt("action");
        userId = getArguments().getString("userId");
        // Starting with firstLoad set makes the first request use cursor 0, whatever page and
        // lastId hold.
        firstLoad = true;
        hasMore = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ptrLayout = (PullToRefreshLayout) getView().findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity())
                .options(
                        Options.create()
                                .headerLayout(R.layout.ptr_layout)
                                .scrollDistance(Const.PTR_SIZE)
                                .build())
                .allChildrenArePullable()
                .listener(this)
                .setup(ptrLayout);
        // Inside UsersActivity no header is added and setupSmooth gets false; elsewhere the list
        // gets an empty, non-selectable header.
        if (getActivity() instanceof UsersActivity) {
            ActionBarHelper.setupSmooth(getActivity(), ptrLayout, false);
        } else {
            ActionBarHelper.setupSmooth(getActivity(), ptrLayout);
        }

        listView = (ListView) getView().findViewById(R.id.listView);
        emptyView = (TextView) getView().findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        if (!(getActivity() instanceof UsersActivity)) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.header_empty, null);
            // The header shifts item positions by one, which onItemClick undoes.
            listView.addHeaderView(headerView, null, false);
        }

        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, null);
        loadingView = footerView.findViewById(R.id.loadingView);
        // The footer holds the spinner that fetchPage shows and that onPageLoaded or markExhausted
        // hides.
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() instanceof UsersActivity) {
            inflater.inflate(R.menu.users, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() instanceof UsersActivity) {
            if (menu.findItem(R.id.menu_refresh) != null) {
                // fetchPage and onPageLoaded invalidate the menu in UsersActivity, so this runs
                // again and swaps the refresh item between a progress view and its normal look.
                if (loading) {
                    MenuItemCompat.setActionView(menu.findItem(R.id.menu_refresh), R.layout.actionbar_action_progress);
                } else {
                    MenuItemCompat.setActionView(menu.findItem(R.id.menu_refresh), null);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() instanceof UsersActivity) {
            if (item.getItemId() == R.id.menu_refresh) {
                // The same restart as pull-to-refresh; the scroll listener then drives the next
                // fetch.
                resetList();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof UsersActivity) {
            setHasOptionsMenu(true);
        }

        // The adapter is created here, after the view exists; resetList clears it, so a refresh
        // relies on this having run.
        adapter = new UsersAdapter(getActivity(), false);
        adapter.setUserListListener(new UsersAdapter.UserListListener() {
            @Override
            public void onUnfollowUser(User user) {
                if (getActivity() instanceof BaseActionBarActivity) {
                    ((BaseActionBarActivity)getActivity()).unfollowUser(user);
                }
            }

            @Override
            public void onFollowUser(User user) {
                if (getActivity() instanceof BaseActionBarActivity) {
                    ((BaseActionBarActivity)getActivity()).followUser(user);
                }
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count: outside UsersActivity, tapping position 1 loads the
                // adapter's item 0; in UsersActivity the count is 0.
                if (getActivity() instanceof BaseActionBarActivity) {
                    ((BaseActionBarActivity)getActivity()).loadProfile(adapter.getItem(position-listView.getHeaderViewsCount()));
                }
            }
        });

        // The listener calls back through the static accessors to read hasMore and loading and to
        // fetch the next page.
        listView.setOnScrollListener(new UsersListScrollListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getActivity()).set("&cd", "Users");
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createAppView().build());
    }

    /**
     * This cursor is sent with the ups request only. It is 0 on the first load, then lastId for
     * action 3, otherwise page. Followers and following pass page directly, which equals it.
     */
    private long getRequestCursor() {
       // E.g. followers after one page: firstLoad is false and page is 1, so the cursor is 1.
       if (firstLoad) return 0;
       else {
           if (3 == action) {
               return lastId;
           } else {
               return page;
           }
       }
    }

    @Override
    public void onRefreshStarted(View view) {
       resetList();
    }

    /**
     * Puts paging back into its first-load state. It requests nothing itself; a page still in
     * flight no longer holds back the first one, and its reply is dropped.
     */
    private void resetList() {
        loading = false;
        lastId = 0;
        page = 0;
        firstLoad = true;
        hasMore = true;
        adapter.clearList();
    }

    private void fetchPage() {
        // Set before the request goes out, so isLoading reports true while this page is in flight.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        // The cursor this page is asked at (page for followers and following). A reply is handled
        // only while the list still awaits it, so not after a refresh.
        final long cursor = getRequestCursor();

        if (getActivity() instanceof UsersActivity) {
            getActivity().supportInvalidateOptionsMenu();
            // userId is parsed as a long here but passed as a string to the followers and
            // following calls; a non-numeric value throws NumberFormatException.
            Api.getInstance().getPostUps(Long.parseLong(userId), cursor, new RequestListener() {
                @Override
                public void onRequestSuccess(Object data) {
                    if (cursor == getRequestCursor()) handleUpList((UpList)data);
                }

                @Override
                public void onRequestFailure(TerenError error) {
                    // isAdded guards the getActivity and getResources calls below; a 401 forces
                    // logout, any other error shows a toast, and hasMore is left as it was.
                    if (isAdded() && cursor == getRequestCursor()) {
                        getActivity().supportInvalidateOptionsMenu();
                        ptrLayout.setRefreshComplete();
                        loading = false;
                        if (error.getStatusCode() == 401) {
                            //token no longer valid, we need to re-login
                            ((BaseActionBarActivity)getActivity()).forceLogout();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            if (action == 1) {
                // page equals cursor here, since both are 0 on the first load and page is the
                // cursor afterwards.
                Api.getInstance().getFollowers(userId, page, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object data) {
                        if (cursor == getRequestCursor()) handleFollowers((UserList)data);
                    }

                    @Override
                    public void onRequestFailure(TerenError error) {
                        // Unlike the other failure handlers, these state updates run even when the
                        // fragment is detached; only the logout is gated by isAdded.
                        if (cursor != getRequestCursor()) return;
                        ptrLayout.setRefreshComplete();
                        loading = false;
                        // A failure ends paging for this list until resetList runs.
                        markExhausted();
                        if (error.getStatusCode() == 401 && isAdded()) {
                            //token no longer valid, we need to re-login
                            ((BaseActionBarActivity)getActivity()).forceLogout();
                        }
                    }
                });
            } else if (action == 2) {
                Api.getInstance().getFollowing(userId, page, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object data) {
                        if (cursor == getRequestCursor()) handleFollowing((UserList)data);
                    }

                    @Override
                    public void onRequestFailure(TerenError error) {
                        if (isAdded() && cursor == getRequestCursor()) {
                            ptrLayout.setRefreshComplete();
                            loading = false;
                            markExhausted();
                            if (error.getStatusCode() == 401) {
                                //token no longer valid, we need to re-login
                                ((BaseActionBarActivity)getActivity()).forceLogout();
                            }
                        }
                    }
                });
            }
        }
    }

    private void handleFollowers(UserList list) {
        if (isAdded()) {
            // page advances only on success, so a loaded page 0 makes the next request ask for
            // page 1.
            page++;
            onPageLoaded(list);
        }
    }

    private void handleFollowing(UserList list) {
        if (isAdded()) {
            page++;
            onPageLoaded(list);
        }
    }

    private void handleUpList(UpList list) {
        if (isAdded()) {
            if (list != null) {
                UserList ups = new UserList();
                for (UpWishResponse post : list) {
                    // Copies each post's date onto its author, so the author entry carries the
                    // time of that up.
                    post.author.action_time = post.date;
                    ups.add(post.author);
                }
                // lastId moves only for a non-empty page; an empty page keeps the previous cursor,
                // and onPageLoaded then ends paging because 0 is below 20.
                if (3 == action && !list.isEmpty()) {
                    lastId = list.get(list.size() - 1).id;
                }
                onPageLoaded(ups);
            } else {
                // A null reply ends paging without adding anything to the adapter.
                loading = false;
                ptrLayout.setRefreshComplete();
                markExhausted();
            }
        }
    }

    private void onPageLoaded(UserList list) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        // Clearing firstLoad switches getRequestCursor from 0 to page or lastId.
        firstLoad = false;

        ptrLayout.setRefreshComplete();

        if (getActivity() instanceof UsersActivity) {
            getActivity().supportInvalidateOptionsMenu();
        }

        if (list != null) {
            adapter.addList(list);
            // Fewer than 20 entries ends paging: a page of 20 keeps hasMore, while a page of 7
            // clears it.
            if (list.size() < 20) markExhausted();
        } else {
            markExhausted();
        }
    }

    /**
     * Called for short, null or failed pages; it also hides the footer spinner, since no further
     * page will be fetched.
     */
    final void markExhausted() {
        hasMore = false;
        loadingView.setVisibility(View.GONE);
    }

    private void notifyNewScroll(int y) {
        // Forwards scroll offsets only to HomeActivity or ProfileActivity hosts; in any other
        // activity nothing happens.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).onNewScroll(y);
        }
        if (getActivity() instanceof ProfileActivity) {
            ((ProfileActivity)getActivity()).onNewScroll(y);
        }
    }
}
