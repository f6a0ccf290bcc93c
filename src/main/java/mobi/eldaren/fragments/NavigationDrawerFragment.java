/*
 * Runs the app's side navigation drawer, a list with a profile header and footer whose item clicks
 * become an action code passed to the host activity through NavigationDrawerCallbacks. The host
 * must implement that interface, which onAttach checks, and must call setUp after the view exists
 * to wire the drawer layout, its container and the action-bar toggle. Until setUp runs,
 * isDrawerOpen returns false and selectItem skips closing. The header is filled in onResume from
 * the current user once registration is complete, and a local broadcast reloads its photos when
 * the profile changes. The selected position survives recreation through the saved-instance
 * bundle.
 */
package mobi.eldaren.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.adapters.DrawerAdapter;
import mobi.eldaren.models.NavigationItem;
import mobi.eldaren.models.RankingEntry;
import mobi.eldaren.models.User;
import mobi.eldaren.ui.RoundedImageView;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Created only in setUp, while onConfigurationChanged and onOptionsItemSelected call it
     * directly, so setUp must run before either of those callbacks.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * The fragment's own view as found in the activity by its id in setUp; DrawerLayout opens and
     * closes this panel.
     */
    private View drawerContainer;

    private View headerView;
    private View footerView;

    /**
     * A ListView position, so it counts the header row: the first adapter item is at 1 and the
     * default 0 is the header itself.
     */
    private int selectedPosition = 0;
    private boolean restored;

    private NavigationDrawerCallbacks callbacks;

    private DrawerAdapter adapter;

    private NetworkImageView coverImage;
    private RoundedImageView profileImage;
    private TextView usernameView;
    private TextView pointsView;
    private TextView positionView;
    private TextView jokersView;

    /**
     * Set in onResume and read later by the broadcast receiver and by the header click listener,
     * so both use the user as it was at the last resume.
     */
    private User user;

    /**
     * On a profile-updated broadcast, reloads both photos from the stored user object rather than
     * fetching the user again.
     */
    final BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded covers broadcasts that arrive while the fragment is not attached. user is
            // still null if onResume has not yet run with registration completed.
            if (isAdded() && TerenApp.getApp().isRegistrationCompleted() && user != null) {
                if (!TextUtils.isEmpty(user.profilePhotoUrl)) {
                    // placeholder drawable while the profile photo loads
                    ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.default_user_avatar, profileImage, true);
                }

                if (!TextUtils.isEmpty(user.coverPhotoUrl)) {
                    ImageHelper.loadImage(user.coverPhotoUrl, 0, coverImage, true);
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            restored = true;
        }

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment lifetime, not just while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileUpdateReceiver, new IntentFilter("mobi.eldaren.profile_updated"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root is the ListView itself, so the cast holds and the list is returned as
        // the fragment's view.
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // drawer header and footer layouts
        headerView = inflater.inflate(R.layout.drawer_header, null);
        footerView = inflater.inflate(R.layout.navigation_drawer_footer, null);

        // Passing false for isSelectable stops the header and footer from acting as selectable
        // items. They are added before setAdapter below.
        drawerList.addHeaderView(headerView, null, false);
        drawerList.addFooterView(footerView, null, false);

        coverImage = (NetworkImageView) headerView.findViewById(R.id.profile_cover);
        usernameView = (TextView) headerView.findViewById(R.id.profile_username_textView);
        profileImage = (RoundedImageView) headerView.findViewById(R.id.profile_image);
        pointsView = (TextView) headerView.findViewById(R.id.profile_points_textview);
        positionView = (TextView) headerView.findViewById(R.id.profile_position_textview);
        jokersView = (TextView) headerView.findViewById(R.id.jokers_textview);

        adapter = new DrawerAdapter(getActivity().getApplicationContext());
        drawerList.setAdapter(adapter);
        // Re-checks the position restored in onCreate; 0 on a fresh start.
        drawerList.setItemChecked(selectedPosition, true);
        return drawerList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.updateIfNeeded();

        // Before registration completes, the username, photos and header click listener are left
        // unset, so tapping the header does nothing.
        if (TerenApp.getApp().isRegistrationCompleted()) {
            user = TerenApp.getApp().getCurrentUser();
            UserHepler.formatUsername(usernameView, user);

            if (!TextUtils.isEmpty(user.profilePhotoUrl)) {
                // placeholder drawable while the profile photo loads
                ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.default_user_avatar, profileImage);
            }
            if (!TextUtils.isEmpty(user.coverPhotoUrl)) {
                ImageHelper.loadImage(user.coverPhotoUrl, 0, coverImage);
            }

            // The listener reads the user field when clicked, not when it is created.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof BaseActionBarActivity) {
                        ((BaseActionBarActivity) getActivity()).loadProfile(user);
                    }
                }
            });
        }
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The activity's layout must contain this fragment under fragmentId, or drawerContainer is
        // null.
        drawerContainer = getActivity().findViewById(fragmentId);

        this.drawerLayout = drawerLayout;

        // drawer shadow drawable
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // getActionBar casts the activity to ActionBarActivity, so any other host type throws
        // ClassCastException here.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                this.drawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive while the fragment is detached, when getActivity would
                // return null, so they are ignored then.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // syncState is posted so it runs after the drawer layout has been laid out, letting the
        // indicator match the drawer's actual open or closed state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Makes the toggle receive open and close events, which reach the overrides above.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    final void selectItem(int position) {
        selectedPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
        if (callbacks != null && drawerList != null) {
            // Converts the list position to an adapter index by subtracting the header count. With
            // one header, a click at position 3 selects list item 2. The selection and drawer
            // close above still happen when callbacks is null.
            callbacks.onNavigationDrawerItemSelected(((NavigationItem) adapter.getList().get(position - drawerList.getHeaderViewsCount())).action);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Turns a host that does not implement the interface into an immediate failure with a
            // clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem stops calling into a detached activity.
        callbacks = null;
    }

    @Override
    public void onDestroy() {
        // Any failure here is only printed, so super.onDestroy still runs.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate on recreation.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The action passed is the NavigationItem's action field for the clicked row.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int action);
    }

    /**
     * Does nothing before onCreateView has bound the views. Both values are shown as plain numbers
     * by string concatenation.
     */
    public void setUserRanking(RankingEntry rankingEntry) {
        if (pointsView != null) {
            pointsView.setText(rankingEntry.points + "");
        }
        if (positionView != null) {
            positionView.setText(rankingEntry.position + "" );
        }
    }

    public void setUserJokers(long jokers) {
        if (jokersView != null) {
            // Zero or negative counts show as "-": 0 gives "-", 3 gives "3".
            jokersView.setText(jokers > 0 ? Long.toString(jokers) : "-");
        }
    }

    public void setFollowRequestCount(int count) {
        if (adapter != null) {
            // Ignored before onCreateView creates the adapter.
            adapter.setFollowRequestCount(count);
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

}
