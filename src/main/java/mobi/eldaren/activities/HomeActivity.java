/*
 * Builds the main screen in onCreate: the drawer, the feed pager with its tab strip, and a header
 * of latest matches whose pager drives the action-bar subtitle. Data arrives through Api callbacks
 * started in onCreate and onResume, and each callback checks isFinishing before touching views. A
 * 401 on events or ranking logs the user out. Actions that need an account check
 * isRegistrationCompleted and fall back to loadRegisterActivity. headerCollapsed ties scrolling to
 * the subtitle: onNewScroll sets it and updateGameTitle reads it.
 */
package mobi.eldaren.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.view.ViewHelper;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.adapters.EventsPagerAdapter;
import mobi.eldaren.adapters.HomePagerAdapter;
import mobi.eldaren.fragments.ConfirmDialogFragment.ConfirmDialogListener;
import mobi.eldaren.fragments.NavigationDrawerFragment;
import mobi.eldaren.gcm.NTFManager;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.EventList;
import mobi.eldaren.models.RankingEntry;
import mobi.eldaren.models.Version;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.ui.JokerView;

/**
 * Main screen: the feed tabs of HomePagerAdapter under a header with the latest matches, and the
 * navigation drawer. Feeds report how far their spacer header has scrolled through
 * onNewScroll(int), which slides the match strip away and keeps the tabs on top.
 */
public class HomeActivity extends JokerActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment navigationDrawerFragment;
	private DrawerLayout drawerLayout;

	private ViewPager homePager;
	private PagerSlidingTabStrip tabStrip;

	// header with the latest matches
	private View headerView;
	private ViewPager eventsPager;
	private View eventsProgress;
	private EventsPagerAdapter eventsAdapter;
	/**
	 * True once the header has slid up by its full distance. Only a change of this value triggers
	 * a subtitle refresh.
	 */
	private boolean headerCollapsed;

	/**
	 * Home screens alive. A new one (e.g. after registration) is created before the old one is
	 * destroyed, so the app counts as initialised until the last one goes.
	 */
	private static int liveCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		getSupportActionBar().setTitle(getString(R.string.title_activity_home));

		// NotifyActivity opens notification targets directly only while this is true.
		liveCount++;
		// The flag is set on every create, because liveCount alone decides when onDestroy clears
		// it.
		TerenApp.getApp().setInit(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// isDrawerOpen, closeDrawer and the drawer setters used later all rely on this fragment
		// having been set up here.
		navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

		homePager = (ViewPager) findViewById(R.id.home_pager);
		homePager.setAdapter(new HomePagerAdapter(getApplicationContext(),
				getSupportFragmentManager()));
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.homeTabIndicator);
		// The strip takes its titles and page count from the pager's adapter, so the adapter is
		// set first.
		tabStrip.setViewPager(homePager);

		headerView = findViewById(R.id.home_header_view);
		eventsProgress = findViewById(R.id.events_progress);
		eventsPager = (ViewPager) findViewById(R.id.events_pager);
		// The adapter starts empty until loadEvents fills it. Until then the count check in
		// updateGameTitle keeps the subtitle blank.
		eventsAdapter = new EventsPagerAdapter(this);
		eventsAdapter.setMatchListener(new EventsPagerAdapter.MatchListener() {

			@Override
			public void onMatchClicked(Event event) {
				openMatch(event);
			}
		});
		eventsPager.setAdapter(eventsAdapter);
		// Swiping to another match re-evaluates the subtitle for that match. The subtitle only
		// shows while the header is collapsed.
		eventsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateGameTitle();
			}
		});

		// joker_view is inherited from JokerActivity and must be assigned before updateJokerUI
		// runs below.
		joker_view = (JokerView) findViewById(R.id.joker_view);

		// Stats, jokers and ranking belong to an account, so guests skip them. Events and the
		// version check load for everyone.
		if (TerenApp.getApp().isRegistrationCompleted()) {
			updateJokerUI(true);
			getUserStats();
			loadUserRanking();
		}
		loadEvents();
		checkVersion();

		// a notification tapped while the app was closed reaches its target through here
		if (savedInstanceState == null) {
			// Missing extras come back as null, which openNotificationTarget ignores. Checking for
			// a null saved state keeps a rotation from opening the target a second time.
			openNotificationTarget(getIntent().getStringExtra("action"),
					getIntent().getStringExtra("target"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen name is set before sending, so the app-view hit is recorded as "Home".
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Home");
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (TerenApp.getApp().isRegistrationCompleted()) {
			// The count is refreshed on every resume, not only in onCreate, so the drawer catches
			// up after the user returns from other screens.
			loadFollowRequestCount();
		}
	}

	@Override
	protected void onDestroy() {
		liveCount--;
		// For example, with one old screen alive, creating a new one makes the count 2. Destroying
		// the old one leaves 1, so init stays true, and destroying the last one gives 0 and false.
		TerenApp.getApp().setInit(liveCount > 0);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle (home button) is handled by NavigationDrawerFragment.
		switch (item.getItemId()) {
		case R.id.action_publish_post:
			// Both menu actions need an account, so guests are sent to registration instead.
			if (TerenApp.getApp().isRegistrationCompleted()) {
				startActivity(new Intent(this, PublishPostActivity.class));
			} else {
				loadRegisterActivity();
			}
			return true;
		case R.id.action_direct_messages:
			if (TerenApp.getApp().isRegistrationCompleted()) {
				startActivity(new Intent(this, ConversationsActivity.class));
			} else {
				loadRegisterActivity();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (navigationDrawerFragment.isDrawerOpen()) {
			navigationDrawerFragment.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The action codes are the ones DrawerAdapter gives its items.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int action) {
		// Cases 1, 3, 4 and 8 open without a registration check, and the other screens fall back
		// to registration for guests. An unknown code does nothing.
		switch (action) {
		case 0: // find friends
			if (TerenApp.getApp().isRegistrationCompleted()) {
				startSearchActivity();
			} else {
				loadRegisterActivity();
			}
			break;
		case 1: // invite friends
			inviteFriends();
			break;
		case 2: // settings
			if (TerenApp.getApp().isRegistrationCompleted()) {
				startSettingsActivity();
			} else {
				loadRegisterActivity();
			}
			break;
		case 3: // about
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("action", 1);
			// These extra keys must match what WebviewActivity reads.
			intent.putExtra("url", Api.ABOUT_URL);
			startActivity(intent);
			break;
		case 4: // follow requests
			startActivity(new Intent(this, FollowRequestsActivity.class));
			break;
		case 5: // my profile
			if (TerenApp.getApp().isRegistrationCompleted()) {
				loadProfile(TerenApp.getApp().getCurrentUser());
			} else {
				loadRegisterActivity();
			}
			break;
		case 6: // my competitions
			if (TerenApp.getApp().isRegistrationCompleted()) {
				startRankingActivity();
			} else {
				loadRegisterActivity();
			}
			break;
		case 7: // direct messages
			if (TerenApp.getApp().isRegistrationCompleted()) {
				startActivity(new Intent(this, ConversationsActivity.class));
			} else {
				loadRegisterActivity();
			}
			break;
		case 8: // feedback
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		}
	}

	/**
	 * Slides the header up by the distance the visible feed has scrolled, at most by the height
	 * of the match strip, so the tabs stay on screen. Once the strip is gone, a started match's
	 * short score shows in the action bar.
	 */
	public void onNewScroll(int scrollY) {
		// For example, a 300 px header with a 48 px tab strip gives maxScroll 252. A scrollY of
		// 100 moves the header up 100 px, 400 is clamped to 252, and a negative value becomes 0.
		int maxScroll = headerView.getHeight() - tabStrip.getHeight();
		int offset = scrollY < 0 ? 0 : (scrollY > maxScroll ? maxScroll : scrollY);
		ViewHelper.setTranslationY(headerView, -offset);

		// The maxScroll > 0 test keeps a header that is not yet laid out, with height 0, from
		// counting as collapsed. Comparing against the stored state limits subtitle work to the
		// moment it flips.
		boolean collapsed = maxScroll > 0 && offset == maxScroll;
		if (collapsed != headerCollapsed) {
			headerCollapsed = collapsed;
			updateGameTitle();
		}
	}

	final void updateGameTitle() {
		int position = eventsPager.getCurrentItem();
		// The count check covers an adapter with no events yet: position 0 with count 0 shows no
		// subtitle.
		if (headerCollapsed && eventsAdapter.getCount() > position
				&& eventsAdapter.matchStarted(position)) {
			getSupportActionBar().setSubtitle(eventsAdapter.getShortInfo(position));
		} else {
			getSupportActionBar().setSubtitle(null);
		}
	}

	/**
	 * Also shows the cached joker count in the drawer.
	 */
	@Override
	protected void updateJokerUI(boolean firstInit) {
		super.updateJokerUI(firstInit);
		// Joker stats stay null until they are fetched, and until then the drawer keeps whatever
		// count it had.
		if (TerenApp.getApp().getJokerStats() != null) {
			navigationDrawerFragment.setUserJokers(TerenApp.getApp().getJokerStats().jokers);
		}
	}

	private void openMatch(Event event) {
		if (TerenApp.getApp().isRegistrationCompleted()) {
			startMatchActivity(event);
		} else {
			loadRegisterActivity();
		}
	}

	private void openNotificationTarget(String action, String target) {
		if (action != null && target != null) {
			// Same argument order as NotifyActivity: the push action names the target screen.
			Intent intent = NTFManager.getNTFManager().getIntent(action, target, this);
			// A null intent means nothing is opened.
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	private void inviteFriends() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The store link fills the format placeholder in the invite text.
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				String.format(getString(R.string.home_invite_text), Const.MARKET_URL));
		startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_users)));
	}

	private void loadEvents() {
		eventsProgress.setVisibility(View.VISIBLE);
		Api.getInstance().getLatesEvents(new RequestListener<EventList>() {

			@Override
			public void onRequestSuccess(EventList list) {
				// A request can finish after the user has left, and the isFinishing check keeps
				// its result off a closing screen.
				if (!isFinishing()) {
					eventsProgress.setVisibility(View.GONE);
					// A null list still hides the spinner but leaves the header empty.
					if (list != null) {
						eventsAdapter.setList(list);
						updateGameTitle();
					}
				}
			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
					eventsProgress.setVisibility(View.GONE);
					// Only a 401 logs the user out. Any other failure leaves the header empty with
					// the spinner hidden.
					if (error.getStatusCode() == 401) {
						forceLogout();
					}
				}
			}
		});
	}

	/**
	 * Pending follow requests, counted next to their drawer entry.
	 */
	private void loadFollowRequestCount() {
		Api.getInstance().followRequestNum(new RequestListener<String>() {

			@Override
			public void onRequestSuccess(String count) {
				if (!isFinishing() && count != null) {
					// The server sends the count as text. For example, " 3\n" becomes 3 once
					// trimmed.
					navigationDrawerFragment.setFollowRequestCount(Integer.parseInt(count.trim()));
				}
			}

			// On failure the drawer keeps its previous count.
			@Override
			public void onRequestFailure(TerenError error) {
			}
		});
	}

	/**
	 * Points and rank shown in the drawer header.
	 */
	private void loadUserRanking() {
		// This reads the current user's id, so it is only called once registration is complete.
		Api.getInstance().getUserRanking(TerenApp.getApp().getCurrentUser().id,
				new RequestListener<RankingEntry>() {

					@Override
					public void onRequestSuccess(RankingEntry rankingEntry) {
						if (!isFinishing() && rankingEntry != null) {
							navigationDrawerFragment.setUserRanking(rankingEntry);
						}
					}

					@Override
					public void onRequestFailure(TerenError error) {
						if (!isFinishing() && error.getStatusCode() == 401) {
							forceLogout();
						}
					}
				});
	}

	/**
	 * Offers the store page when the server knows a newer version than this build. Failures are
	 * ignored.
	 */
	private void checkVersion() {
		Api.getInstance().CheckVersionRequest(new RequestListener<Version>() {

			@Override
			public void onRequestSuccess(Version version) {
				// Numeric comparison: a server version of 12 against APP_VERSION 11 offers the
				// update, while an equal or lower version shows nothing.
				if (!isFinishing() && version != null && version.version > Const.APP_VERSION) {
					showConfirmDialog(null, getString(R.string.update_avaiable),
							getString(R.string.download), getString(R.string.cancel), true,
							new ConfirmDialogListener() {

								@Override
								public void onConfirm() {
									// Opens the store link in whichever app handles it.
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(Const.MARKET_URL)));
								}

								@Override
								public void onCancel() {
								}
							}, "update_dialog");
				}
			}

			@Override
			public void onRequestFailure(TerenError error) {
			}
		});
	}
}
