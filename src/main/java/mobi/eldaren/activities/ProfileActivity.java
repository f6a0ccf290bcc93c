/*
 * Shows one user's profile: a shrinking header with a two-page swipeable strip (photo, name and
 * bio, then rank, points and jokers) above a tabbed pager built by ProfilePagerAdapter. onCreate
 * resolves the profile id, builds the views and calls loadUser. When the user arrives, your own
 * profile loads ranking and stats at once, while another user's profile first loads the
 * relationship, which decides whether ranking and stats are fetched or a locked pager is shown.
 * The fetched user, ranking entry and stats are kept in fields and read back both by the network
 * callbacks and by the header page builders, so whichever runs second fills the views. Follow,
 * block and mute results come back through the OnUser callbacks, which redraw the follow buttons
 * and invalidate the options menu, and uploaded photo URLs are applied from a local broadcast.
 */
package mobi.eldaren.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.view.ViewHelper;

import org.apache.http.HttpStatus;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.adapters.ProfilePagerAdapter;
import mobi.eldaren.models.JokerStats;
import mobi.eldaren.models.ProfileStats;
import mobi.eldaren.models.RankingEntry;
import mobi.eldaren.models.Relationship;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.network.UploadService;
import mobi.eldaren.ui.JokerView;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

/**
 * Activity that displays a user's profile information
 *
 */
public class ProfileActivity extends JokerActivity {

    /**
     * Profile id as a string, either "me" or an id carried by the opening intent; isOwnProfile and
     * the user, stats and relationship requests all use it exactly as given.
     */
    private String userId;

    /**
     * Set only when loadUser succeeds with a non-null response; while null, onPrepareOptionsMenu
     * treats the screen as still loading.
     */
    private User user;
    /**
     * Filled by loadRanking; OnUserUnfollow replaces it with an empty entry when a private profile
     * is unfollowed.
     */
    private RankingEntry rankingEntry;
    /**
     * Last stats response; refreshProfilePages stores an empty instance here when none has
     * arrived, so the tab adapter always receives one.
     */
    private ProfileStats profileStats;

    /**
     * Attached again each time mainPager gets a new adapter, so its tabs match the adapter's
     * pages.
     */
    PagerSlidingTabStrip tabStrip;
    ViewPager mainPager;

    // ProfileActivity user header
    // how much scrolling there is before the header stops shrinking
    private int maxHeaderHeight;
    /**
     * Lower bound for the header spacer height while scrolling, read from the action bar elevation
     * dimension.
     */
    private int minHeaderHeight;
    /**
     * onNewScroll shrinks this spacer's height from maxHeaderHeight down to minHeaderHeight as
     * content scrolls.
     */
    private View headerSpacer;
    /**
     * onNewScroll fades this header's alpha toward 0 as content scrolls.
     */
    private View headerView;
    /**
     * The content pager's scroll listener fades this in as the user swipes from the detail page to
     * the rank page.
     */
    private View headerOverlay;
    private FrameLayout headerFrame;
    NetworkImageView coverImage;
    /**
     * Two-page header pager, page 0 detail and page 1 ranking; the views on each page exist only
     * after contentPagerAdapter has built that page.
     */
    ViewPager contentPager;
    /**
     * bioText, nameText and avatarImage stay null until page 0 is built, so every writer checks
     * them first.
     */
    TextView bioText;
    /**
     * pointsText, rankText and jokersText stay null until page 1 is built.
     */
    TextView pointsText;
    TextView rankText;
    TextView nameText;
    TextView jokersText;
    NetworkImageView avatarImage;
    /**
     * Joker panel on the rank page; updateJokerStats skips it while it is null.
     */
    JokerView jokerView;
    /**
     * Visible only on your own profile.
     */
    View jokersContainer;

    PagerAdapter contentPagerAdapter;
    /**
     * Kept for the header pages, which contentPagerAdapter inflates only when the pager asks for
     * them.
     */
    LayoutInflater inflater;
    ImageButton previousButton;
    ImageButton nextButton;
    /**
     * Replaced whenever the tabs change: the bare one from setupViews, a stats-bearing one from
     * refreshProfilePages, or the one built with true for private profiles.
     */
    ProfilePagerAdapter profilePagerAdapter;
    // Buttons
    View followBar;
    private View followButton;
    View messageButton;
    private TextView followText;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // overlay the action bar on top of the content
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        inflater = LayoutInflater.from(this);
        isProfileActivity = true;

        // we need this to calculate scrolling positions
        maxHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_top);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_elevation);

        // Window features must be requested before setContentView, which is why the overlay
        // request comes first.
        setContentView(R.layout.activity_profile);

        headerSpacer = findViewById(R.id.header_spacer_view);

        // The id comes first from the data URI's id query parameter, so a link ending in ?id=me
        // gives "me"; the "id" extra is read only when that is missing.
        Uri uri = getIntent().getData();
        if (uri != null) {
            userId = uri.getQueryParameter("id");
        }
        if (userId == null) {
            userId = getIntent().getStringExtra("id");
        }
        if (userId == null) {
            finishWithError();
        }
        // Removed again in onDestroy, so each activity instance registers this receiver once.
        LocalBroadcastManager.getInstance(this).registerReceiver(userReceiver,
                new IntentFilter("mobi.eldaren.postBroadcast"));


        // Order matters: setupViews must create the pagers, buttons and cover image before
        // loadUser's callbacks and refreshHeader write to them.
        setupActionBar();
        setupViews();
        loadUser();

    }


    @Override
    protected void onDestroy() {
        // A failure while unregistering is only printed, so super.onDestroy still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item is inflated here; onPrepareOptionsMenu decides which are visible each time
        // the menu is invalidated.
        getMenuInflater().inflate(R.menu.activity_profile, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Three states are handled: user not yet loaded, own profile, or another user's profile;
        // findItem returns null when the inflated menu lacks an id, so each lookup is guarded.
        if (user != null) {
            if (isOwnProfile()) {
                if ((menu.findItem(R.id.action_settings)) != null) {
                    menu.findItem(R.id.action_settings).setVisible(true);
                }
                if ((menu.findItem(R.id.action_search)) != null) {
                    menu.findItem(R.id.action_search).setVisible(true);
                }
                // On your own profile settings and search are offered and the follow bar item is
                // hidden.
                if ((menu.findItem(R.id.follow_bar_view)) != null) {
                    menu.findItem(R.id.follow_bar_view).setVisible(false);
                }

            } else {
                if ((menu.findItem(R.id.action_settings)) != null) {
                    menu.findItem(R.id.action_settings).setVisible(false);
                }
                if ((menu.findItem(R.id.action_search)) != null) {
                    menu.findItem(R.id.action_search).setVisible(false);
                }
                if ((menu.findItem(R.id.follow_bar_view)) != null) {
                    // The follow bar item is hidden for unfollowable or promoted users.
                    if (user.unfollowable || user.promoted) {
                        menu.findItem(R.id.follow_bar_view).setVisible(false);
                    } else {
                        menu.findItem(R.id.follow_bar_view).setVisible(true);
                    }

                }

                if (user.relationship != null) {
                    if ((menu.findItem(R.id.follow_bar_view)) != null) {
                        // While a block or mute request is pending, a progress spinner replaces
                        // the follow bar's action view; passing null removes it again.
                        if (user.relationship.blockPending || user.relationship.mutePending) {
                            MenuItemCompat.setActionView(menu.findItem(R.id.follow_bar_view),
                                    R.layout.action_progress_bar);
                        } else {
                            MenuItemCompat.setActionView(menu.findItem(R.id.follow_bar_view),
                                    null);
                        }
                    }
                    // Only one of mute and unmute is shown, chosen by muting; block and unblock
                    // below follow the same pattern using blocking.
                    if (user.relationship.muting) {
                        if ((menu.findItem(R.id.action_mute_user)) != null) {
                            menu.findItem(R.id.action_mute_user).setVisible(false);
                        }
                        if ((menu.findItem(R.id.action_unmute_user)) != null) {
                            menu.findItem(R.id.action_unmute_user).setVisible(true);
                        }
                    } else {
                        if ((menu.findItem(R.id.action_mute_user)) != null) {
                            menu.findItem(R.id.action_mute_user).setVisible(true);
                        }
                        if ((menu.findItem(R.id.action_unmute_user)) != null) {
                            menu.findItem(R.id.action_unmute_user).setVisible(false);
                        }
                    }

                    if (user.relationship.blocking) {
                        if ((menu.findItem(R.id.action_block_user)) != null) {
                            menu.findItem(R.id.action_block_user).setVisible(false);
                        }
                        if ((menu.findItem(R.id.action_unblock_user)) != null) {
                            menu.findItem(R.id.action_unblock_user).setVisible(true);
                        }
                    } else {
                        if ((menu.findItem(R.id.action_block_user)) != null) {
                            menu.findItem(R.id.action_block_user).setVisible(true);
                        }
                        if ((menu.findItem(R.id.action_unblock_user)) != null) {
                            menu.findItem(R.id.action_unblock_user).setVisible(false);
                        }
                    }


                } else {
                    // With no relationship yet, the follow bar shows a spinner until
                    // loadRelationship finishes and invalidates the menu.
                    if ((menu.findItem(R.id.follow_bar_view)) != null) {
                        MenuItemCompat.setActionView(menu.findItem(R.id.follow_bar_view),
                                R.layout.action_progress_bar);
                    }
                }
            }
        } else {
            // Before the user loads, the follow bar shows a spinner and the own-profile items stay
            // hidden.
            if ((menu.findItem(R.id.follow_bar_view)) != null) {
                menu.findItem(R.id.follow_bar_view).setVisible(true);
                MenuItemCompat.setActionView(menu.findItem(R.id.follow_bar_view),
                        R.layout.action_progress_bar);
            }

            if ((menu.findItem(R.id.action_settings)) != null) {
                menu.findItem(R.id.action_settings).setVisible(false);
            }
            if ((menu.findItem(R.id.action_search)) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True when the id is "me" in any letter case, or exactly the decimal string of the current
     * user's id: with a current id of 42, "42" matches but "042" does not, because this is a
     * string comparison.
     */
    final boolean isOwnProfile() {
        return "me".equalsIgnoreCase(userId)
                || Long.toString(TerenApp.getApp().getCurrentUser().id).equals(userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // Each handled id sets result; anything unmatched falls through to the superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            case R.id.action_search:
                startSearchActivity();
                result = true;
                break;
            case R.id.action_settings:
                startSettingsActivity();
                result = true;
                break;
            case R.id.action_block_user:
                blockProfileUser();
                result = true;
                break;
            case R.id.action_unblock_user:
                unblockProfileUser();
                result = true;
                break;
            case R.id.action_mute_user:
                muteProfileUser();
                result = true;
                break;
            case R.id.action_unmute_user:
                unmuteProfileUser();
                result = true;
                break;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports an app view under the screen name "User" each time the activity starts.
        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "User");
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit-profile return on your own profile, the name, bio and public
        // flag are copied from the app's current user into the shown user and the header is
        // redrawn; other profiles ignore the result.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_PROFILE) {
            if (isOwnProfile()) {
                user.name = TerenApp.getApp().getCurrentUser().name;
                user.bio = TerenApp.getApp().getCurrentUser().bio;
                user.publicProfile = TerenApp.getApp().getCurrentUser().publicProfile;
                refreshHeader();
            }
        }
    }

    // init methods

    private void setupActionBar() {
        // The up arrow replaces the home icon; pressing it arrives as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setTitle(getString(R.string.tab_profile));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {

        headerView = findViewById(R.id.rl_profile_header);

        // setting up view pager
        mainPager = (ViewPager) this.findViewById(R.id.main_pager);
        // Starts with an adapter built only from the fragment manager; refreshProfilePages or the
        // locked variant replaces it once the data is known.
        profilePagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(profilePagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tab_pager);
        tabStrip.setAllCaps(true);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelSize(R.dimen.base_padding));
        // create tab title style
        tabStrip.setTextColor(Color.WHITE);
        // A divider color of 0 is fully transparent, so no dividers are drawn between tabs.
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorColor(Color.parseColor("#febf00"));
        // The strip is joined to the pager once it has pages (tabStrip.setViewPager below):
        // PagerSlidingTabStrip 1.0.1 fails when a pager with no pages is laid out.

        previousButton = (ImageButton) findViewById(R.id.previous_btn);
        // Both arrows start hidden; refreshHeader shows next once data is loaded, and
        // onPageSelected toggles them afterwards.
        previousButton.setVisibility(View.GONE);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        nextButton.setVisibility(View.GONE);
        headerFrame = (FrameLayout) findViewById(R.id.profile_header_top);
        coverImage = (NetworkImageView) findViewById(R.id.cover_image);
        // Only your own cover is clickable; the chosen action is stored before the dialog opens so
        // onImageCropped knows where the crop belongs.
        if (isOwnProfile()) {
            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CURR_PHOTO_ACTION = PHOTO_ACTION_COVER;
                    showPhotoDialog();
                }
            });
        }
        joker_view = (JokerView) findViewById(R.id.joker_view);

        contentPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at two pages: 0 is the profile detail, 1 the ranking.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page assigns its view fields when inflated and then fills them from data
                // already loaded, so the result is the same whether the page or the network reply
                // comes first.
                if (position == 0) {
                    View profilePage = inflater.inflate(R.layout.profile_detail, null);
                    avatarImage = (NetworkImageView) profilePage.findViewById(R.id.profile_image);
                    if (isOwnProfile()) {
                        avatarImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CURR_PHOTO_ACTION = PHOTO_ACTION_AVATAR;
                                showPhotoDialog();
                            }
                        });
                    }
                    nameText = (TextView) profilePage.findViewById(R.id.profile_name_text);
                    bioText = (TextView) profilePage.findViewById(R.id.profile_description_text);
                    // The user may have loaded before the page was built.
                    if (user != null) {
                        refreshHeader();
                    }

                    // Added at index 0 and returned as its own key, which matches the identity
                    // test in isViewFromObject.
                    container.addView(profilePage, 0);
                    return profilePage;
                } else if (position == 1) {
                    View rankPage = inflater.inflate(R.layout.profile_rank, null);
                    rankText = (TextView) rankPage.findViewById(R.id.user_ranking_position_text);
                    // Placeholders of "-" remain until a ranking arrives.
                    rankText.setText(String.format(getString(R.string.ranking_position), "-"));
                    pointsText = (TextView) rankPage.findViewById(R.id.user_ranking_points_text);
                    pointsText.setText(String.format(getString(R.string.points), "-"));
                    jokersText = (TextView) rankPage.findViewById(R.id.user_ranking_jokers_text);
                    jokersText.setText(String.format(getString(R.string.jokers), "-"));
                    jokerView = (JokerView) rankPage.findViewById(R.id.joker_panel_view);
                    jokersContainer = rankPage.findViewById(R.id.jokers_container);
                    // Joker counts are shown only on your own profile.
                    if (isOwnProfile()) {
                        jokersContainer.setVisibility(View.VISIBLE);
                    } else {
                        jokersContainer.setVisibility(View.GONE);
                    }
                    if (rankingEntry != null) {
                        updateRankingText();
                    }
                    container.addView(rankPage, 0);
                    return rankPage;
                }
                // Not reached while getCount returns 2.
                return null;
            }
        };

        // listen to pager scroll
        headerOverlay = findViewById(R.id.header_overlay_view);
        // The overlay starts transparent to match page 0.
        ViewHelper.setAlpha(headerOverlay, 0f);
        contentPager = (ViewPager) findViewById(R.id.view_pager2);
        contentPager.setAdapter(contentPagerAdapter);
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Between pages 0 and 1 the overlay alpha follows the swipe fraction, so halfway
                // (positionOffset 0.5) gives alpha 0.5; once on page 1 it stays fully opaque.
                if (position == 0) {
                    ViewHelper.setAlpha(headerOverlay, positionOffset);
                } else {
                    ViewHelper.setAlpha(headerOverlay, 1f);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the arrow pointing to the other page is shown.
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0, true);
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1, true);
            }
        });

        // init buttons
        followBar = findViewById(R.id.follow_bar_view);
        followBar.setVisibility(View.GONE);
        followButton = findViewById(R.id.pf_follow_btn);
        followText = (TextView) findViewById(R.id.follow_text);
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        messageButton = findViewById(R.id.pf_message_btn);
        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessage();
            }
        });
    }

    // load and set data

    private void loadUser() {

        Api.getInstance().getUser(userId, new RequestListener<User>() {
            @Override
            public void onRequestSuccess(User response) {
                onUserLoaded(response);
            }

            public void onUserLoaded(User getResponse) {
                // Replies arriving while finishing, or null replies, are dropped, leaving the menu
                // spinner in place.
                if (!isFinishing() && getResponse != null) {
                    user = getResponse;
                    // Your own profile needs no relationship, so ranking and stats load at once;
                    // other profiles wait for loadRelationship.
                    if (isOwnProfile()) {
                        // set up header and menu
                        refreshHeader();
                        loadRanking();
                        loadUserStats();
                    } else {
                        // the relationship decides what else can be shown
                        loadRelationship();
                    }
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    final int statusCode = error.getStatusCode();
                    // A 401 logs the user out; any other failure is dropped and the screen stays
                    // in its loading state.
                    if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        forceLogout();
                    }
                }
            }
        });
    }

    final void refreshHeader() {
        // Follow buttons apply only to other users' profiles.
        if (!isOwnProfile()) {
            updateFollowButtons();
        }
        // avatarImage and the text views may not exist yet if page 0 has not been built; that page
        // calls refreshHeader itself once it is.
        if (avatarImage != null) {
            // An empty URL keeps whatever image is already shown.
            if (!TextUtils.isEmpty(user.profilePhotoUrl)) {
                ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.ic_placeholder_dark,
                        avatarImage);
            }
        }
        if (!TextUtils.isEmpty(user.coverPhotoUrl)) {
            ImageHelper.loadImage(user.coverPhotoUrl, 0, coverImage);
        }
        if (nameText != null) {
            UserHepler.formatUsername(nameText, user);
        }
        if (bioText != null) {
            // An empty bio leaves the current text and visibility untouched.
            if (!TextUtils.isEmpty(user.bio)) {
                bioText.setText(user.bio);
                bioText.setVisibility(View.VISIBLE);
            }
        }

        // With data loaded, the arrow to the ranking page is offered.
        nextButton.setVisibility(View.VISIBLE);
        // refresh action bar so user can have access to menu
        supportInvalidateOptionsMenu();
    }

    final void loadUserStats() {
        Api.getInstance().getUserStats(userId, new RequestListener<ProfileStats>() {
            @Override
            public void onRequestSuccess(ProfileStats response) {
                onStatsLoaded(response);
            }

            // Stats can arrive for any profile, but the app's joker stats, the joker panel and
            // the joker count are taken only from your own. A joker count of 0 or less shows "-". The pages are rebuilt even
            // when the response is null, and also on any failure other than 401, so the tabs
            // always appear.
            public void onStatsLoaded(ProfileStats getResponse) {
                if (!isFinishing()) {
                    if (getResponse != null) {
                        profileStats = getResponse;
                        if (isOwnProfile()) {
                            // Your own stats are stored app-wide as JokerStats, and the panel is
                            // then redrawn from that stored copy.
                            TerenApp.getApp().setJokerStats(new JokerStats(getResponse));
                            updateJokerStats();
                            if (jokersText != null) {
                                jokersText.setText(String.format(getString(R.string.jokers),
                                        profileStats.jokers > 0 ? Long.toString(
                                                profileStats.jokers) : "-"));
                            }
                        }
                    }
                    refreshProfilePages();
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    final int statusCode = error.getStatusCode();
                    if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        forceLogout();
                    } else {
                        refreshProfilePages();
                    }
                }
            }
        });
    }

    final void updateJokerStats() {
        // Needs both the panel (page 1 built) and stored stats; otherwise nothing changes and the
        // panel keeps its visibility.
        if (jokerView != null && TerenApp.getApp().getJokerStats() != null) {
            jokerView.setInitialPoints(TerenApp.getApp().getJokerStats().privilegedStartPoints);
            jokerView.setPoints(TerenApp.getApp().getJokerStats().currentJokerPoints);
            jokerView.setJokers(TerenApp.getApp().getJokerStats().jokers);
            jokerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateJokerUI(boolean propagate) {
        super.updateJokerUI(propagate);
        // The panel is refreshed only on your own profile, since it shows your stats.
        if (isOwnProfile()) {
            updateJokerStats();
        }
    }

    final void refreshProfilePages() {
        // An empty stats object ensures the adapter is never given null.
        if (profileStats == null) {
            profileStats = new ProfileStats();
        }
        profilePagerAdapter = new ProfilePagerAdapter(userId, profileStats,
                getSupportFragmentManager());
        // A new adapter on every call, after which the strip is attached again so its tabs are
        // rebuilt for the new pages.
        mainPager.setAdapter(profilePagerAdapter);
        tabStrip.setViewPager(mainPager);
    }

    final void loadRanking() {
        // Uses the loaded user's numeric id rather than userId, so user must already be set; both
        // callers run only after loadUser has stored it.
        Api.getInstance().getUserRanking(user.id, new RequestListener<RankingEntry>() {
            @Override
            public void onRequestSuccess(RankingEntry response) {
                onRankingLoaded(response);
            }

            public void onRankingLoaded(RankingEntry getResponse) {
                if (!isFinishing()) {
                    // A null response keeps the previous ranking.
                    if (getResponse != null) {
                        rankingEntry = getResponse;
                        updateRankingText();
                    }
                }

            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    final int statusCode = error.getStatusCode();
                    if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        forceLogout();
                    }
                }
            }
        });
    }

    final void updateRankingText() {
        // Requires rankingEntry to be non-null, which every caller checks first; the text views
        // may be missing until page 1 is built, and that page calls this method itself.
        if (rankText != null) {
            rankText.setText(String.format(getString(R.string.ranking_position),
                    Integer.toString(rankingEntry.position)));
        }
        if (pointsText != null) {
            pointsText.setText(String.format(getString(R.string.points),
                    Long.toString(rankingEntry.points)));
        }

    }

    @Override
    protected void onImageCropped(String filePath) {
        // The loading dialog stays open until userReceiver reports the published photo on your own
        // profile.
        showLoadingDialog();
        if (CURR_PHOTO_ACTION == PHOTO_ACTION_AVATAR) {
            uploadAvatar(filePath);
        } else if (CURR_PHOTO_ACTION == PHOTO_ACTION_COVER) {
            uploadCover(filePath);
        }
        // Reset so a later crop is not routed by an old choice; cancelPhotoDialog does the same
        // when the dialog is dismissed.
        CURR_PHOTO_ACTION = 0;
    }

    @Override
    protected void cancelPhotoDialog() {
        super.cancelPhotoDialog();
        CURR_PHOTO_ACTION = 0;
    }

    /**
     * The single-argument form always applies the scroll, reporting it as page 0.
     */
    public void onNewScroll(int scrollY) {
        onNewScroll(true, 0, scrollY);
    }

    /**
     * The two-argument form applies only when scrollPage is mainPager's current page: with page 1
     * showing, a scroll reported from page 0 is ignored.
     */
    public void onNewScroll(int scrollPage, int scrollY) {
        onNewScroll(false, scrollPage, scrollY);
    }

    public void onNewScroll(boolean scrollAllowed, int scrollPage, int scrollY) {
        if (scrollPage != mainPager.getCurrentItem() && !scrollAllowed) {
            // do nothing here. This is scroll from another screen
            return;
        }
        // The spacer height is maxHeaderHeight minus scrollY, clamped to minHeaderHeight: with max
        // 300 and min 48, scrollY 100 gives 200, while scrollY 280 would give 20 and is clamped to
        // 48.
        headerSpacer.getLayoutParams().height =
                maxHeaderHeight - scrollY > minHeaderHeight ? maxHeaderHeight - scrollY :
                        minHeaderHeight;
        headerSpacer.requestLayout();
        // For any positive scroll, a third of minHeaderHeight is added so the header fades
        // slightly ahead of the scroll: with min 48, scrollY 100 becomes 116.
        int halfScroll = scrollY;
        if (scrollY > 0) {
            halfScroll = scrollY + minHeaderHeight / 3;
        }
        // Alpha is 1 minus halfScroll over maxHeaderHeight, with halfScroll capped at max so alpha
        // never drops below 0: 116 over 300 gives about 0.61, any scrollY of 284 or more gives 0
        // with max 300 and min 48, and scrollY 0 gives 1.
        float alpha = 1f - (float) (halfScroll > maxHeaderHeight ? maxHeaderHeight : halfScroll)
                / (float) maxHeaderHeight;
        ViewHelper.setAlpha(headerView, alpha);
    }

    private void uploadAvatar(String filePath) {
        // The cropped file is handed to UploadService by path, with the action extra picking the
        // upload type.
        Intent uploadIntent = new Intent(this, UploadService.class);
        // 2: avatar upload
        uploadIntent.putExtra("action", 2);
        uploadIntent.putExtra("path", filePath);
        startService(uploadIntent);
    }

    private void uploadCover(String filePath) {
        Intent uploadIntent = new Intent(this, UploadService.class);
        // 3: cover upload
        uploadIntent.putExtra("action", 3);
        uploadIntent.putExtra("path", filePath);
        startService(uploadIntent);
    }

    /**
     * One broadcast action is registered, and the "action" extra tells avatar and cover results
     * apart.
     */
    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // Your new photos are taken only by your own profile, not by another user's open one.
            if ("mobi.eldaren.avatarPublished".equalsIgnoreCase(action)) {
                if (!isFinishing() && isOwnProfile()) {
                    dismissLoadingDialog();
                    String photoUrl = intent.getStringExtra("photo");
                    // A null URL still dismisses the dialog but leaves the user and the images
                    // unchanged.
                    if (photoUrl != null) {
                        user.profilePhotoUrl = photoUrl;
                        // This screen's user and the app's current user both get the new URL, the
                        // image cache is cleared before reloading, and other screens are told
                        // through the profile-updated broadcast.
                        TerenApp.getApp().getCurrentUser().profilePhotoUrl = photoUrl;
                        ImageHelper.clearCache();
                        // update header
                        if (avatarImage != null) {
                            ImageHelper.loadImage(photoUrl, R.drawable.ic_avatar_placeholder,
                                    avatarImage, true);
                        }
                        broadcastProfileUpdated();
                    }
                }
            } else if ("mobi.eldaren.postPublished".equalsIgnoreCase(action)) {
                if (!isFinishing() && isOwnProfile()) {
                    dismissLoadingDialog();
                    String photoUrl = intent.getStringExtra("photo");
                    if (photoUrl != null) {
                        // Mirrors the avatar branch for the cover photo.
                        user.coverPhotoUrl = photoUrl;
                        TerenApp.getApp().getCurrentUser().coverPhotoUrl = photoUrl;
                        ImageHelper.clearCache();
                        ImageHelper.loadImage(photoUrl, 0, coverImage, true);
                        broadcastProfileUpdated();
                    }
                }
            }
        }
    };

    /**
     * Called only for other users' profiles, from loadUser.
     */
    final void loadRelationship() {

        Api.getInstance().getUserRelationship(userId, new RequestListener<Relationship>() {
            @Override
            public void onRequestSuccess(Relationship response) {
                onRelationshipLoaded(response);
            }

            public void onRelationshipLoaded(Relationship getResponse) {
                if (!isFinishing()) {
                    // A null relationship still invalidates the menu, which then keeps the follow
                    // bar spinner.
                    if (getResponse != null) {
                        user.relationship = getResponse;
                        // refreshHeader now also draws the follow buttons, since the relationship
                        // is set.
                        refreshHeader();
                        // the user's details are shown only if the profile is
                        // public or we are following the user
                        if (!user.publicProfile && !user.relationship.following) {
                            // For a private profile that is not followed, the tabs get the adapter
                            // built with true instead of stats, ranking and stats are never
                            // requested, and messaging is hidden.
                            profilePagerAdapter = new ProfilePagerAdapter(
                                    getSupportFragmentManager(), true);
                            mainPager.setAdapter(profilePagerAdapter);
                            tabStrip.setViewPager(mainPager);

                            messageButton.setVisibility(View.GONE);
                        } else {
                            // proceed to load our information
                            loadRanking();
                            loadUserStats();
                        }
                        // The follow bar appears only for users that can be followed.
                        if (!user.unfollowable) {
                            followBar.setVisibility(View.VISIBLE);
                        }
                    }
                    supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    final int statusCode = error.getStatusCode();
                    if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        forceLogout();
                    }
                }
            }
        });
    }

    final void toggleFollow() {
        // Dereferences user.relationship, which loadRelationship sets before making the follow bar
        // visible.
        if (user.relationship.following) {
            unfollowUser(user);
        } else {
            followUser(user);
        }
        // Buttons and menu are redrawn at once from the current relationship, and the OnUser
        // callbacks redraw them again when they fire.
        updateFollowButtons();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void OnUserFollow(User user) {
        updateFollowButtons();
        supportInvalidateOptionsMenu();
        // Other screens learn of the followed user through a local "mobi.eldaren.userChanged"
        // broadcast carrying it as a parcelable.
        broadcastUserChanged(user);

    }

    @Override
    public void OnUserUnfollow(User user) {
        // this.user is needed because the parameter shadows the field; a public profile keeps its
        // data after an unfollow, while a private one is locked again and its ranking cleared.
        if (!this.user.publicProfile) {
            // remove all data we're holding and get back to 0
            profilePagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), true);
            mainPager.setAdapter(profilePagerAdapter);
            tabStrip.setViewPager(mainPager);

            rankingEntry = new RankingEntry();
            this.user.relationship.following = false;
            if (rankText != null) {
                // A plain "-" here, rather than the formatted ranking text the page starts with.
                rankText.setText("-");
            }
            if (pointsText != null) {
                pointsText.setText("-");
            }
        }

        updateFollowButtons();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void OnUserRequestFailed(User user) {
        // After a failed request only the menu is redrawn.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void OnUserFollowPending(User user) {
        updateFollowButtons();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void OnUserBlocked(User user) {
        // Block, unblock, mute and unmute results all redraw the buttons and the menu from the
        // updated relationship.
        updateFollowButtons();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void OnUserUnblocked(User user) {
        updateFollowButtons();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void OnUserMuted(User user) {
        updateFollowButtons();
        supportInvalidateOptionsMenu();

    }

    @Override
    public void OnUserUnmuted(User user) {
        updateFollowButtons();
        supportInvalidateOptionsMenu();
    }

    private void broadcastUserChanged(User user) {
        Intent broadcastIntent = new Intent("mobi.eldaren.userChanged");
        Bundle extras = new Bundle();
        extras.putParcelable("user", user);
        broadcastIntent.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    final void broadcastProfileUpdated() {
        // Carries no extras, so receivers learn only that the profile changed.
        Intent broadcastIntent = new Intent("mobi.eldaren.profile_updated");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    final private void updateFollowButtons() {
        // Nothing is touched until both user and relationship exist, or while a request is
        // pending, so the buttons keep their last state.
        if (user == null) {
            return;
        }
        if (user.relationship == null || user.relationship.requestPending) {
            return;
        }

        // A block hides both buttons whatever the other flags say.
        if (user.relationship.blocked) {
            followButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            // That's it, nothing more to do here!
            return;
        }

        if (user.unfollowable) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);

            // The label and icon show the action a tap will take: unfollow while following, the
            // pending label while followedPending is set, otherwise follow.
            if (user.relationship.following) {
                followText.setText(getString(R.string.unfollow));
                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_unfollow_dark, 0, 0, 0);
            } else {
                if (user.relationship.followedPending) {
                    followText.setText(getString(R.string.follow_pending));
                    followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                            .ic_follow_pending_dark, 0, 0, 0);

                } else {
                    followText.setText(getString(R.string.follow));
                    followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_dark,
                            0, 0, 0);
                }
            }
        }

        // messaging needs a mutual, confirmed follow with a regular user
        if (user.relationship.followed && user.relationship.following &&
                !user.relationship.followedPending && !user.relationship.blocked &&
                !user.unfollowable && !user.promoted) {
            messageButton.setVisibility(View.VISIBLE);
        } else {
            messageButton.setVisibility(View.GONE);
        }

    }

    private void blockProfileUser() {
        // Each menu action delegates to the inherited helper and then invalidates the menu so
        // onPrepareOptionsMenu redraws from the relationship flags.
        blockUser(user);
        supportInvalidateOptionsMenu();
    }

    private void unblockProfileUser() {
        unblockUser(user);
        supportInvalidateOptionsMenu();
    }

    private void muteProfileUser() {
        muteUser(user);
        supportInvalidateOptionsMenu();
    }

    private void unmuteProfileUser() {
        unmuteUser(user);
        supportInvalidateOptionsMenu();
    }

    final void openMessage() {
        // Does nothing before the user has loaded.
        if (user != null) {
            startSingleMessage(user);
        }
    }

}
