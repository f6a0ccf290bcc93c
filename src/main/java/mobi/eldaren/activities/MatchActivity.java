/*
 * Runs the live screen for one match: it loads the match, fills the header, opens a socket.io
 * connection to one of a list of servers, and turns socket events into local broadcasts,
 * question-list changes, sounds, vibration and overlay fragments. State is shared through fields.
 * questionList is the one sorted question list that getQuestionList hands out, myRanking feeds the
 * rank item in the action bar, and match is changed in place by score and question events. One
 * Handler, created on the main thread in onCreate, runs the socket callbacks and two repeating
 * tasks: a one-second clock tick and a three-minute ranking refresh. onMatchLoaded must run before
 * anything that reads match. Popups live in four frame containers, and their child counts decide
 * what Back closes and when the action bar comes back.
 */
package mobi.eldaren.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.astuetz.PagerSlidingTabStrip;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.ReconnectCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.adapters.MatchPagerAdapter;
import mobi.eldaren.fragments.AlertDialogFragment;
import mobi.eldaren.fragments.ConfirmDialogFragment;
import mobi.eldaren.fragments.DirectMessageFragment;
import mobi.eldaren.fragments.InviteChatFragment;
import mobi.eldaren.fragments.PopupAnswerFragment;
import mobi.eldaren.fragments.PrivateChatFragment;
import mobi.eldaren.fragments.PublicChatFragment;
import mobi.eldaren.fragments.QuestionPopupFragment;
import mobi.eldaren.fragments.QuestionSingleFragment;
import mobi.eldaren.fragments.QuestionsFragment;
import mobi.eldaren.fragments.RoomNameFragmentDialog;
import mobi.eldaren.fragments.UserRankingFragment;
import mobi.eldaren.models.BroadcastComment;
import mobi.eldaren.models.ChatMessage;
import mobi.eldaren.models.CorrectAnswer;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.EventQuestion;
import mobi.eldaren.models.EventQuestionItem;
import mobi.eldaren.models.EventQuestionsResponse;
import mobi.eldaren.models.EventScore;
import mobi.eldaren.models.MatchPage;
import mobi.eldaren.models.QuestionAnswer;
import mobi.eldaren.models.RankingEntry;
import mobi.eldaren.models.Room;
import mobi.eldaren.models.RoomList;
import mobi.eldaren.models.RoomUser;
import mobi.eldaren.models.SocketServersList;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.QuestionHelper;
import mobi.eldaren.util.SocketHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;

import mobi.eldaren.util.QuestionComparator;

public class MatchActivity extends BaseActionBarActivity {

    /**
     * Tag prefix for answer popups. The question id is appended, as in popup_answer_42, so
     * closeAnswerPopup(long) can rebuild the tag from the id alone.
     */
    public String POPUP_ANSWER = "popup_answer_";
    /**
     * Overlay containers. Their child counts, not the tag lists, decide what Back closes and
     * whether the action bar is shown again.
     */
    private FrameLayout answerPopupContainer;
    private FrameLayout questionPopupContainer;
    private FrameLayout rankingContainer;
    private FrameLayout inviteContainer;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private MatchPagerAdapter pagerAdapter;
    /**
     * Full header height in pixels. It is also the scroll distance over which the header collapses
     * and fades; minHeaderHeight is the floor the header never shrinks below.
     */
    int maxScrollOffset;
    private int minHeaderHeight;

    /**
     * Set only after a successful connect and null before that, so every emit checks both null and
     * isConnected first.
     */
    SocketIOClient socketClient;
    private long matchId;
    Event match;
    RankingEntry myRanking;
    /**
     * Reloads the user's ranking. It is kept as a field so the same instance can be posted again
     * and removed in onDestroy.
     */
    private Runnable rankingTask;
    Handler handler;

    /**
     * The single question list for this match, re-sorted with QuestionComparator after every
     * change. Other components read it through getQuestionList and learn of changes from
     * NEW_QUESTION broadcasts.
     */
    EventQuestionsResponse questionList;
    /**
     * Player for the goal, applause and wrong-answer sounds. It is created in onResume and
     * released in onPause.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * True between onResume and onPause. The NEW_QUESTION handler uses it to choose between the
     * compact popup and the full-screen popup.
     */
    boolean resumed;
    /**
     * True while a getQuestions request is in flight; cleared by either callback and read through
     * getQuestionLoading.
     */
    boolean questionsLoading;

    private TextView timeView;
    private TextView stadiumNameView;
    private NetworkImageView stadiumImage;
    TextView scoreTitleView;
    TextView scoreView;
    TextView additionalScoreView;
    private TextView countdownLabel;
    private TextView photoCopyrightView;
    private TextView percentView;

    private TextView hostNameView;
    private NetworkImageView hostLogoView;
    private TextView guestNameView;
    private NetworkImageView guestLogoView;

    private View longTimeView;
    private PieGraph pieGraph;
    private PieSlice guestSlice;
    private PieSlice hostSlice;

    private View headerView;
    private View titlePanel;
    private View firstInfoView;
    private View secondInfoView;
    private View footerView;

    /**
     * Popup tags in the order they were added. The top-closing methods take the last entry.
     */
    private List<String> answerPopupTags = new ArrayList<String>();
    private List<String> questionPopupTags = new ArrayList<String>();

    private String questionPopupTagPrefix = "popup_question_";
    private final String roomNameTag= "room_name";
    /**
     * One-way latch for the pre-kickoff countdown. Once the start time has passed it turns false,
     * and updateCountdown stops writing the score view.
     */
    private boolean countdownActive = true;
    /**
     * Counts from the previous pie update. They are the animation start values, so the slices move
     * from the old totals to the new ones.
     */
    private int previousQuestionCount = 0;
    private int previousAnsweredCount = 0;

    /**
     * Fixed tag of the invite panel. findFragmentByTag can look it up, so createPrivateRoom can
     * read the room argument from it.
     */
    private String inviteTag = "private_invite_";

    /**
     * Socket server addresses from the API. serverIndex points at the one the next connect will
     * use.
     */
    List<String> socketServers = new ArrayList<String>();
    int serverIndex;
    /**
     * Rooms from the latest room fetch that did not come from a push, kept so addRoomPages can
     * build their tabs.
     */
    RoomList pendingRoomList;

    /**
     * The keep-screen-on flag is set before super.onCreate so it applies from the first frame. The
     * match comes either as an "event" parcel, whose id then stands as matchId, or is fetched by
     * "matchId", which otherwise defaults to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        // Both sizes are pixel values from dimension resources, and they bound the header collapse
        // in onNewScroll.
        maxScrollOffset = getResources().getDimensionPixelSize(R.dimen.match_header_max_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.match_header_min_height);

        setContentView(R.layout.activity_match);
        // Created empty here so the clock task and the popups can read it before the first load
        // returns.
        questionList = new EventQuestionsResponse();


        match = getIntent().getParcelableExtra("event");
        matchId = getIntent().getLongExtra("matchId", match != null ? match.id : 0);

        handler = new Handler();
        rankingTask = new Runnable() {
            @Override
            public void run() {
                loadMyRanking();
            }
        };
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        setupActionBar();
        findViews();

        // Binds at once when the parcel came with the intent, and fetches by id otherwise. Either
        // way, onMatchLoaded is what starts the socket, the questions and the timers.
        loadMatch();
        // A tapped EVENT_WINNER notification (NTFManager) asks for the winner dialog too.
        if (getIntent().getBooleanExtra("show_winner", false)) {
            loadWinner(matchId);
        }
    }


    /**
     * A fade replaces the default exit transition. overridePendingTransition comes right after
     * finish so that it applies to this exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition (R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    /**
     * Stops and releases the sound player but keeps the reference; onResume replaces it with a new
     * one. Exceptions from the player are only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A new player is made on each resume because onPause released the old one, and a released
     * MediaPlayer cannot be reused. resumed is set before super.onResume runs.
     */
    @Override
    protected void onResume() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        resumed = true;
        super.onResume();
    }

    /**
     * This activity sets matchPlaying on the application to true here and to false in onStop. The
     * screen view is reported to analytics under the name Play.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TerenApp.getApp().matchPlaying = true;
        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Play");
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        TerenApp.getApp().matchPlaying = false;
        super.onStop();
    }

    /**
     * Removes both pending Runnables so that no clock tick or ranking reload runs after the
     * activity is gone, then drops the socket.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            if (rankingTask != null) {
                handler.removeCallbacks(rankingTask);
            }
            if (clockTask != null) {
                handler.removeCallbacks(clockTask);
            }
        }
        disconnectSocket();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_match, menu);
        return true;
    }

    /**
     * Fills the rank action view from myRanking. A position of 0 or less shows "-", and otherwise
     * position 5 with 120 points shows #5 and 120. The item stays hidden until match is known, and
     * supportInvalidateOptionsMenu runs this again after each ranking change.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_rank) != null) {
            // With no ranking yet, the texts keep their layout values. The click listener and the
            // visibility are still set.
            if (myRanking != null) {
                TextView positionView = (TextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_rank)).findViewById(R.id.indicator_rank);
                if (positionView != null) {
                    positionView.setText(myRanking.position > 0 ? "#" +myRanking.position : "-");
                }
                TextView pointsView = (TextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_rank)).findViewById(R.id.indicator_points);
                if (pointsView != null) {
                    pointsView.setText("" +myRanking.points);
                }
            }
            MenuItemCompat.getActionView(menu.findItem(R.id.action_rank)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRankingFragment();
                }
            });
            menu.findItem(R.id.action_rank).setVisible(match != null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Back for a live match. If the match has started and is not finished, the
        // user must confirm before the activity closes; otherwise it closes at once.
        if (item.getItemId() == android.R.id.home) {

            if (match != null && !match.finished && DateHelper.parseFullDate(match.startDate).before(new Date())) {
                showConfirmDialog(null, String.format(getString(R.string.active_match_notification),match.host.name + ":" + match.guest.name), getString(R.string.yes), getString(R.string.no), new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        MatchActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one overlay per press, in this order: question popup, answer popup, ranking,
        // invite. It consumes the key each time. With no overlay and a live match it asks before
        // leaving. Every other case goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (answerPopupContainer.getChildCount() > 0 || questionPopupContainer.getChildCount() > 0 || rankingContainer.getChildCount() > 0 || inviteContainer.getChildCount() > 0) {
                if (questionPopupContainer.getChildCount() > 0) {
                    closeTopQuestionPopup();
                } else if (answerPopupContainer.getChildCount() > 0) {
                    closeTopAnswerPopup();
                } else if (rankingContainer.getChildCount() > 0) {
                    closeRankingFragment();
                } else if (inviteContainer.getChildCount() > 0) {
                    closeInviteChat();
                }
                return true;
            } else if (isMatchStarted()) {
                showConfirmDialog(null, String.format(getString(R.string.active_match_notification),match.host.name + ":" + match.guest.name), getString(R.string.yes), getString(R.string.no), new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        MatchActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public Event getMatch() {
        return match;
    }

    /**
     * Started means the match is not marked finished and its parsed start date is earlier than the
     * current time.
     */
    private boolean isMatchStarted() {
        return match != null && !match.finished && DateHelper.parseFullDate(match.startDate).before(new Date());
    }

    private void setupActionBar() {
        getSupportActionBar().setTitle(getString(R.string.title_activity_match));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Looks up the fixed views and installs a first pager adapter before the match is known;
     * onMatchLoaded replaces that adapter. The score title starts fully transparent and only shows
     * as the header collapses.
     */
    private void findViews() {
        timeView = (TextView)findViewById(R.id.match_time);
        stadiumNameView = (TextView)findViewById(R.id.match_stadium);
        scoreTitleView = (TextView)findViewById(R.id.title_score);
        ViewHelper.setAlpha(scoreTitleView,0);
        scoreTitleView.setBackgroundResource(R.drawable.gradient_background_top);
        answerPopupContainer = (FrameLayout)findViewById(R.id.answer_popup_container);
        questionPopupContainer = (FrameLayout)findViewById(R.id.question_popup_container);
        rankingContainer = (FrameLayout)findViewById(R.id.ranking_fragment_container);
        inviteContainer = (FrameLayout)findViewById(R.id.chat_invite_container);
        headerView  = findViewById(R.id.header);
        stadiumImage = (NetworkImageView)findViewById(R.id.image_holder);
        countdownLabel = (TextView)findViewById(R.id.countdown_label);
        scoreView = (TextView)findViewById(R.id.score);
        additionalScoreView = (TextView)findViewById(R.id.additional_score);

        longTimeView = findViewById(R.id.progress_holder);
        longTimeView.setVisibility(View.GONE);
        pieGraph = (PieGraph)findViewById(R.id.circle_graph);
        percentView = (TextView)findViewById(R.id.question_percent);
        photoCopyrightView = (TextView)findViewById(R.id.photo_copyright);

        viewPager = (ViewPager)findViewById(R.id.home_pager);
        pagerAdapter = new MatchPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.home_tabs);
        tabStrip.setAllCaps(true);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColor(Color.WHITE);
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorColor(Color.parseColor("#febf00"));
        titlePanel = findViewById(R.id.title_panel);
        firstInfoView = findViewById(R.id.first_info_container);
        secondInfoView = findViewById(R.id.second_info_container);
        footerView = findViewById(R.id.footer);
    }

    /**
     * A failed fetch only acts on 401, by logging out. Any other error leaves match null, and the
     * screen stays unbound.
     */
    private void loadMatch() {
        if (match != null) {
            onMatchLoaded();
        } else {
            Api.getInstance().getEvent(matchId, new RequestListener<Event>() {
                @Override
                public void onRequestSuccess(Event result) {
                    // A result that arrives after finish has started, or a null result, is
                    // dropped.
                    if (!isFinishing() && result != null) {
                        match = result;
                        onMatchLoaded();
                    }
                }

                @Override
                public void onRequestFailure(TerenError error) {
                    if (!isFinishing()) {
                        if (error.getStatusCode() == 401) {
                            forceLogout();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs once match is set. It first starts everything that reads match, then rebuilds the pager
     * with the match-aware adapter. With a prize the pager opens on page 1, which
     * isQuestionsPageSelected treats as the questions page.
     */
    final void onMatchLoaded() {
        bindMatchHeader();
        connectSocket();
        loadQuestions();
        loadMyRanking();
        scheduleClockTick();
        scheduleRankingRefresh();

        // Replaces the placeholder adapter from findViews. The tab strip is bound only after this,
        // so it sees the final set of pages.
        pagerAdapter = new MatchPagerAdapter(getApplicationContext(), getSupportFragmentManager(),true, hasPrize());
        viewPager.setAdapter(pagerAdapter);
        if (hasPrize()) {
            // Jumps to the questions page without the swipe animation.
            viewPager.setCurrentItem(1, false);
        }
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int scrollOffset;
            int currentPage;

            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
                if (hasPrize()) {
                    if (position >= 2) {
                        int offset = (int)((float) maxScrollOffset * positionOffset);
                        if ((currentPage < position || position <= 2) && offset != 0) {
                            scrollOffset = offset;
                            onNewScroll(offset);
                        }
                    }
                } else {
                    if (position >= 1) {
                        int offset = (int)((float) maxScrollOffset * positionOffset);
                        if ((currentPage < position || position <= 1) && offset != 0) {
                            scrollOffset = offset;
                            onNewScroll(offset);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected (int position) {
                currentPage = position;
            }
            @Override
            public void onPageScrollStateChanged (int state) {
                Log.d("Teren", "SCROLL STATE " + state);
            }
        });


        checkChatAvailability();
        supportInvalidateOptionsMenu();
    }

    /**
     * A prize needs both a URL and a description. This decides the pager layout and which index is
     * the questions page.
     */
    final boolean hasPrize() {
        return match!= null && match.prizeUrl != null && match.prizeDescription != null;
    }

    /**
     * Fills the header from match; host and guest are read without null checks. LONG_TIME matches
     * show a progress pie in place of the score and the countdown. Other types show the score
     * view, which updateCountdown first fills with the time left to kickoff.
     */
    private void bindMatchHeader() {

        if (match.stadium != null && !TextUtils.isEmpty(match.stadium.photoUrl)) {
            ImageHelper.loadImage(match.stadium.photoUrl, R.drawable.default_stadium, stadiumImage);
        }
        updateCountdown();

        if ("LONG_TIME".equalsIgnoreCase(match.type)) {
            hostSlice = new PieSlice();
            hostSlice.setColor(Color.parseColor("#ffffff"));
            pieGraph.addSlice(hostSlice);

            guestSlice = new PieSlice();
            guestSlice.setColor(Color.parseColor("#75000000"));
            pieGraph.addSlice(guestSlice);

            longTimeView.setVisibility(View.VISIBLE);

            scoreView.setVisibility(View.INVISIBLE);
            countdownLabel.setVisibility(View.GONE);

            // The slices must exist before this call, because it sets their values.
            updateProgressPie();

        } else {
            longTimeView.setVisibility(View.GONE);
            scoreView.setVisibility(View.VISIBLE);
        }
        // additionalScore takes priority over scoreDetails when both are set. With neither, the
        // view keeps its layout text.
        if (!TextUtils.isEmpty(match.additionalScore)) {
            additionalScoreView.setText(match.additionalScore);
        } else if (!TextUtils.isEmpty(match.scoreDetails)){
            additionalScoreView.setText(match.scoreDetails);
        }
        if (match.stadium != null && !TextUtils.isEmpty(match.stadium.photoCopyright)) {
            photoCopyrightView.setText(match.stadium.photoCopyright);
        }
        if (!TextUtils.isEmpty(match.time)) {
            timeView.setText(match.time + "'");
        }
        if (match.stadium != null && !TextUtils.isEmpty(match.stadium.name)) {
            stadiumNameView.setText(match.stadium.name);
        }
        scoreTitleView.setText(match.host.shortName + " " + match.hostScore + ":" + match.guestScore + " " + match.guest.shortName);

        hostNameView = (TextView)findViewById(R.id.team_a_text);
        hostNameView.setText(match.host.name);
        hostLogoView = (NetworkImageView)findViewById(R.id.team_a_logo);
        // A team with no photo has its logo view hidden rather than showing the placeholder.
        if (!TextUtils.isEmpty(match.host.photoUrl)) {
            ImageHelper.loadImage(match.host.photoUrl, R.drawable.default_avatar_article, hostLogoView);
        } else {
            hostLogoView.setVisibility(View.GONE);
        }
        guestNameView = (TextView)findViewById(R.id.team_b_text);
        guestNameView.setText(match.guest.name);
        guestLogoView = (NetworkImageView)findViewById(R.id.team_b_logo);
        if (!TextUtils.isEmpty(match.guest.photoUrl)) {
            ImageHelper.loadImage(match.guest.photoUrl, R.drawable.default_avatar_article, guestLogoView);
        } else {
            guestLogoView.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses a server list that was already fetched, so only the first connect needs the API call.
     */
    private void connectSocket() {
        if (socketServers.size() > 0) {
            connectToServer();
        } else {
            fetchSocketServers();
        }
    }

    private void fetchSocketServers() {
        Api.getInstance().getSocketList(new RequestListener<SocketServersList>() {
            @Override
            public void onRequestSuccess(SocketServersList result) {
                // A usable list resets serverIndex to 0 before connecting. After a failure other
                // than 401, no connect is attempted here.
                if (!isFinishing() && result != null && result.servers != null) {
                    socketServers = result.servers;
                    serverIndex = 0;
                    connectToServer();
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    if (error.getStatusCode() == 401) {
                        forceLogout();
                    }
                }
            }
        });
    }
    /**
     * Connects to the server at serverIndex. After a successful connect the index moves on by one
     * and wraps to 0, so the next connect or reconnect rotates through the list. After a failed
     * connect the next server in the list is tried, up to the last one. socketServers must be
     * non-empty, or get(serverIndex) throws.
     */
    final void connectToServer() {
        SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), socketServers.get(serverIndex), new ConnectCallback() {

            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient client) {
                // Only the success branch sets socketClient and registers the handlers, so a
                // failed attempt leaves the old client value in place.
                if (ex == null) {
                    socketClient = client;
                    serverIndex++;
                    if (serverIndex >= socketServers.size()) {
                        serverIndex = 0;
                    }
                    // The reconnect callback below calls this again, so the match channel is
                    // joined again on every reconnect.
                    joinMatchChannel();

                    socketClient.on("joined", new EventCallback() {
                            @Override
                        public void onEvent(JSONArray arguments, Acknowledge acknowledge) {

                        }
                    });

                    // Scores arrive as strings and are parsed into match. A value that is not an
                    // integer throws NumberFormatException, which is caught, and the screen is not
                    // refreshed for that event. scoreDetails is replaced only when the event
                    // carries it.
                    socketClient.on("EVENT_SCORE_UPDATE", new EventCallback() {
                        @Override
                        public void onEvent(final JSONArray arguments, Acknowledge acknowledge) {
                            // Socket events are passed to the Handler created in onCreate, so the
                            // work runs on the main thread, where views and match are touched.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    EventScore score = SocketHelper.parseEventScore(arguments);
                                    if (score != null) {
                                        try {
                                            match.hostScore = Integer.parseInt(score.hostScore);
                                            match.guestScore = Integer.parseInt(score.guestScore);
                                            if (score.scoreDetails != null)
                                                match.scoreDetails = score.scoreDetails;
                                            refreshScoreOnUi();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });

                    // Each comment is sent on as a local BROADCAST_COMMENT, with the parsed object
                    // under broadcast_comment. A positive minute also updates the header time, so
                    // 67 shows 67'. The goal sound needs the inherited sound_on flag and an action
                    // named Goal in any letter case.
                    socketClient.on("BROADCAST_COMMENT", new EventCallback() {
                        @Override
                        public void onEvent(final JSONArray arguments, Acknowledge acknowledge) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BroadcastComment comment = SocketHelper.pareseBroadcastComment(arguments);
                                    if (comment != null) {
                                        if (comment.time > 0) {
                                            updateTitle(comment.time + "'");
                                        }
                                        Intent actionIntent = new Intent("BROADCAST_COMMENT");
                                        Bundle actionBundle = new Bundle();
                                        actionBundle.putParcelable("broadcast_comment", comment);
                                        actionIntent.putExtras(actionBundle);

                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(actionIntent);
                                        if (sound_on && comment.action != null && comment.action.name != null && "Goal".equalsIgnoreCase(comment.action.name)) {
                                            playGoal();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // Chat messages go out as PRIVATE_MESSAGE when their type is PRIVATE in any
                    // case, and as MESSAGE otherwise. Both carry action 1 and the message under
                    // chat_message.
                    socketClient.on("MESSAGE", new EventCallback() {
                        @Override
                        public void onEvent(final JSONArray arguments, Acknowledge acknowledge) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatMessage message = SocketHelper.parseChatMessage(arguments);
                                if (message != null) {
                                    Intent actionIntent;
                                    if ("PRIVATE".equalsIgnoreCase(message.type)) {
                                        actionIntent = new Intent("PRIVATE_MESSAGE");
                                    } else {
                                        actionIntent = new Intent("MESSAGE");
                                    }
                                    Bundle actionBundle = new Bundle();
                                    actionBundle.putInt("action", 1);
                                    actionBundle.putParcelable("chat_message", message);
                                    actionIntent.putExtras(actionBundle);

                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(actionIntent);
                                }
                            }
                        });

                        }
                    });
                    // Deletions reuse the MESSAGE broadcast with action 2, so receivers tell them
                    // apart from new messages by that code.
                    socketClient.on("DELETE_PUBLIC_CHAT_MESSAGE", new EventCallback() {
                        @Override
                        public void onEvent(final JSONArray arguments, Acknowledge acknowledge) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatMessage message = SocketHelper.parseChatMessage(arguments);
                                    if (message != null) {

                                        Intent actionIntent = new Intent("MESSAGE");
                                        Bundle actionBundle = new Bundle();
                                        actionBundle.putInt("action", 2);
                                        actionBundle.putParcelable("chat_message", message);
                                        actionIntent.putExtras(actionBundle);

                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(actionIntent);
                                    }
                                }
                            });

                        }
                    });
                    // A user leaving a room goes out as PRIVATE_MESSAGE with action 3. It carries
                    // the room token and the user, not a chat message.
                    socketClient.on("CHAT_ROOM_LEFT", new EventCallback() {
                        @Override
                        public void onEvent(final JSONArray arguments, Acknowledge acknowledge) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RoomUser user = SocketHelper.parseRoomUser(arguments);
                                    if (user != null) {
                                        Intent actionIntent = new Intent("PRIVATE_MESSAGE");
                                        Bundle actionBundle = new Bundle();
                                        actionBundle.putInt("action", 3);
                                        actionBundle.putString("room_token", user.roomToken);
                                        actionBundle.putParcelable("room_user", user.user);
                                        actionIntent.putExtras(actionBundle);
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(actionIntent);
                                    }
                                }
                            });
                        }
                    });
                    // A new question raises the match's question count, enters questionList in
                    // state NEW and opens a popup. The compact popup is used only when the
                    // activity is resumed and the questions page is not showing; otherwise the
                    // full-screen one is used. Sound and vibration follow the inherited flags.
                    socketClient.on("NEW_QUESTION", new EventCallback() {
                        @Override
                        public void onEvent(final JSONArray arguments, Acknowledge acknowledge) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventQuestion question = SocketHelper.parseQuestion(arguments);
                                    if (question != null) {
                                        match.numberOfQuestions++;
                                        updateProgressPie();
                                        EventQuestionItem item = new EventQuestionItem();
                                        item.question = question;
                                        item.state = "NEW";
                                        prependQuestion(item);
                                        if (!isQuestionsPageSelected() && resumed) {
                                            showPopupQuestion(item);
                                        } else {
                                            showFullPopupQuestion(item);
                                        }
                                        if (MatchActivity.this.sound_on) {
                                            playNotification();
                                        }
                                        if (vibration_on) {
                                            vibratePhone();
                                        }

                                    }
                                }
                            });
                        }
                    });
                    // Adds one to the answered count, moves the pie, then marks the matching item
                    // correct or wrong.
                    socketClient.on("CORRECT_ANSWER", new EventCallback() {
                        @Override
                        public void onEvent(final JSONArray arguments, Acknowledge acknowledge) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CorrectAnswer question = SocketHelper.parseAnswer(arguments);
                                    if (question != null) {
                                        match.numberOfQuestionsAnswered++;
                                        updateProgressPie();
                                        applyCorrectAnswer(question);
                                    }
                                }
                            });
                        }
                    });
                    // When confirmed, the end-of-match alert finishes the activity.
                    socketClient.on("EVENT_FINISHED", new EventCallback() {
                        @Override
                        public void onEvent(JSONArray arguments, Acknowledge acknowledge) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (MatchActivity.this.sound_on) {
                                        playNotification();
                                    }
                                    if (vibration_on) {
                                        vibratePhone();
                                    }
                                    showAlertDialog(getString(R.string.user_match_finished_message), new AlertDialogFragment.AlertDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            finish();
                                        }
                                    },"MATC_OVER");

                                }
                            });
                        }
                    });

                    socketClient.setDisconnectCallback(new DisconnectCallback() {
                        @Override
                        public void onDisconnect(Exception e) {
                            // socket disconnected
                        }
                    });
                    // Each reconnect also moves serverIndex forward and wraps it, so with 3
                    // servers index 2 becomes 0, and a later fresh connect starts on the next
                    // address. The match channel is then joined again on the new connection.
                    socketClient.setReconnectCallback(new ReconnectCallback() {
                        @Override
                        public void onReconnect() {
                            // socket has successfully reconnected

                            serverIndex++;
                            if (serverIndex >= socketServers.size()) {
                                serverIndex = 0;
                            }

                            joinMatchChannel();

                        }
                    });
                    socketClient.setErrorCallback(new ErrorCallback() {
                        @Override
                        public void onError(String error) {
                            // there was an error

                        }
                    });
                } else if (!isFinishing() && serverIndex + 1 < socketServers.size()) {
                    // A failed connect tries the next address only while one is left. With 3
                    // servers, a failure at index 2 stops there without wrapping.
                    serverIndex++;
                    connectToServer();
                }
            }


        });
    }

    /**
     * Does nothing until a connected client exists. The channel object is built from match.token,
     * and a JSONException from building it is only logged.
     */
    final void joinMatchChannel() {
        if (socketClient != null && socketClient.isConnected()) {
            try {
                socketClient.emit("join", SocketHelper.getChanellObject(match.token));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The questions page is index 1 when a prize page exists and index 0 otherwise, matching the
     * start page chosen in onMatchLoaded.
     */
    final boolean isQuestionsPageSelected() {
        if (hasPrize()) {
            return viewPager.getCurrentItem() == 1;
        } else {
            return viewPager.getCurrentItem() == 0;
        }
    }

    /**
     * Same guard as joinMatchChannel. It emits join with a room object, so room channels and the
     * match channel share one socket.
     */
    public void joinRoom(String token) {
        if (socketClient != null && socketClient.isConnected()) {
            try {
                socketClient.emit("join", SocketHelper.getRoomObject(token));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tab is removed whether or not the leave was emitted. removePage returns the index the
     * pager moves to after the adapter is set again.
     */
    public void leaveRoom(String token) {
        if (socketClient != null && socketClient.isConnected()) {
            try {
                socketClient.emit("leave", SocketHelper.getRoomObject(token));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int index = pagerAdapter.removePage(token);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Renames the tab with that token. Only the strip needs refreshing, because the set of pages
     * does not change.
     */
    public void updateRoomName(String token, String name) {
        pagerAdapter.updatePage(token, name);
        tabStrip.notifyDataSetChanged();
    }


    /**
     * Exceptions from disconnect are logged so that onDestroy still reaches super.onDestroy.
     */
    private void disconnectSocket() {
        if (socketClient != null) {
            try {
                socketClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wrapped in runOnUiThread so callers off the main thread can use it; from the Handler it
     * already runs on the main thread. scoreDetails is written only when it is non-empty, and
     * older text stays otherwise.
     */
    final void refreshScoreOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scoreView.setText(match.hostScore + ":" + match.guestScore);
                if (!TextUtils.isEmpty(match.scoreDetails)) {
                    additionalScoreView.setText(match.scoreDetails);
                }
                scoreTitleView.setText(match.host.shortName + " " + match.hostScore + ":" + match.guestScore + " " + match.guest.shortName);
            }
        });


    }

    /**
     * Forced form used by the pager listener. It applies whatever page is current.
     */
    public void onNewScroll(int scrollOffset) {
        onNewScroll(true, 0, scrollOffset);
    }
    /**
     * Applies only when position is the current pager item, so a list scrolling on a page that is
     * not showing does not move the header.
     */
    public void onNewScroll(int position, int scrollOffset) {
        onNewScroll(false, position, scrollOffset);
    }

    /**
     * Shrinks the header by scrollOffset, down to minHeaderHeight, and fades the header content
     * against the score title. For example, with max 300, min 90 and offset 150, the height is 150
     * and the corrected offset is 150 + 30 = 180. That gives a fraction of 0.6, so the content
     * gets alpha 0.4 and the title 0.6. The corrected offset is capped at max, so the fraction
     * never goes above 1.
     */
    public void onNewScroll(boolean force, int position, int scrollOffset) {
        if (position == viewPager.getCurrentItem() || force) {

            int newHeight = maxScrollOffset - scrollOffset > minHeaderHeight? maxScrollOffset - scrollOffset : minHeaderHeight;
            headerView.getLayoutParams().height = newHeight;

            headerView.requestLayout();
            int correctedScrollOffset = scrollOffset > 0 ? scrollOffset + minHeaderHeight / 3 :scrollOffset;
            correctedScrollOffset = correctedScrollOffset > maxScrollOffset ? maxScrollOffset :correctedScrollOffset;
            float fraction = (float) correctedScrollOffset / maxScrollOffset;

            float inverseFraction = 1 - fraction;

            ViewHelper.setAlpha(titlePanel, inverseFraction);
            ViewHelper.setAlpha(scoreView, inverseFraction);
            ViewHelper.setAlpha(longTimeView, inverseFraction);
            ViewHelper.setAlpha(additionalScoreView, inverseFraction);
            ViewHelper.setAlpha(countdownLabel, inverseFraction);
            ViewHelper.setAlpha(photoCopyrightView, inverseFraction);



            ViewHelper.setAlpha(firstInfoView, inverseFraction);
            ViewHelper.setAlpha(secondInfoView, inverseFraction);
            ViewHelper.setAlpha(timeView, inverseFraction);
            ViewHelper.setAlpha(stadiumNameView, inverseFraction);
            ViewHelper.setAlpha(scoreTitleView, fraction);
        }
    }

    /**
     * Writes the match-minute view, not the action bar title.
     */
    public void updateTitle(String title) {
        timeView.setText(title);
    }

    /**
     * Sends the chosen answer for the item's question; a joker sends answer id 0 with the joker
     * flag set. Only a result whose decimal form starts with 2, such as 200 or 201, marks the item
     * answered locally, and for a joker it also calls the inherited useJoker.
     */
    private void publishAnswer(final EventQuestionItem item) {
        final boolean joker = item.userAnswer.joker;
        Api.getInstance().publishAnswer(item.question.id, joker? 0 : item.userAnswer.id,  joker, new RequestListener<Integer>() {
            @Override
            public void onRequestSuccess(Integer result) {
                if (!isFinishing() && Integer.toString(result).startsWith("2")) {
                    updateAnsweredQuestion(item);
                    if (joker) {
                        useJoker();
                    }
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    if (error.getStatusCode() == 401) {
                        forceLogout();
                    }
                }
            }
        });
    }

    /**
     * For a correct answer the points go into myRanking at once, and an empty entry is created if
     * no ranking has arrived yet. This lets the action bar update before the next ranking fetch.
     * The popup's tag is recorded, and the action bar is hidden while the popup shows.
     */
    public void showAnswerPopup(EventQuestionItem item) {
        if ("CORRECT_ANSWER".equals(item.state)) {
            if (myRanking == null) {
                myRanking = new RankingEntry();
            }
            myRanking.points += QuestionHelper.getQuestionUserPoints(item.correctAnswer.points);
            supportInvalidateOptionsMenu();
        }
        try {
            Bundle args = new Bundle();
            args.putParcelable("question_item",item);
            final PopupAnswerFragment fragment = PopupAnswerFragment.newInstance(args);

            String currentTag = POPUP_ANSWER + item.question.id;
            FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
            transaction1.add(R.id.answer_popup_container, fragment, currentTag);
            transaction1.setCustomAnimations(R.anim.slide_in_top,R.anim.slide_down_top);
            transaction1.show(fragment);
            transaction1.commit();
            answerPopupTags.add(currentTag);

            getSupportActionBar().hide();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the most recently recorded answer popup. With none recorded, it does nothing.
     */
    public void closeTopAnswerPopup() {
        if (answerPopupTags.size() > 0) {
            closeAnswerPopup(answerPopupTags.get(answerPopupTags.size() - 1));
        }
    }

    public void closeAnswerPopup(long questionId) {
        closeAnswerPopup(POPUP_ANSWER + questionId);
    }

    /**
     * noOtherPopupsOpen is checked before the removal, so a count of 1 means only this popup is
     * showing and the action bar can come back. The tag leaves the list even when no fragment
     * carried it. commitAllowingStateLoss lets a close that arrives after onSaveInstanceState go
     * through without throwing.
     */
    public void closeAnswerPopup(String tag) {
        if (noOtherPopupsOpen()) {
            getSupportActionBar().show();

        }
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_down_top,R.anim.slide_up_top);
            Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (restoredFragment != null) {
                transaction.remove(restoredFragment);
            }

            // indexOf followed by remove(int) drops only the first copy of the tag.
            if (answerPopupTags.contains(tag)) {
                answerPopupTags.remove(answerPopupTags.indexOf(tag));
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Compact question popup, given the item and the match. Its tag is popup_question_ plus the
     * question id, so closePopupQuestion(long) can find it.
     */
    public void showPopupQuestion(EventQuestionItem item) {
        try {
            Bundle args = new Bundle();
            args.putParcelable("question_item",item);
            args.putParcelable("event", match);
            final QuestionPopupFragment fragment = QuestionPopupFragment.newInstance(args);
            String currentTag = questionPopupTagPrefix + item.question.id;

            FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
            transaction1.add(R.id.question_popup_container, fragment, currentTag);
            transaction1.setCustomAnimations(R.anim.slide_in_top,R.anim.slide_down_top);
            transaction1.show(fragment);
            transaction1.commit();
            questionPopupTags.add(currentTag);
            getSupportActionBar().hide();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen form of the question popup. Its tag carries a FULL_ prefix, so the close path
     * can pick the matching exit animation and closeFullPopupQuestion can rebuild the tag. The
     * item goes under the key question, not question_item.
     */
    public void showFullPopupQuestion(EventQuestionItem item) {
        try {
            Bundle args = new Bundle();
            args.putParcelable("question", item);
            args.putParcelable("event", match);

            final QuestionSingleFragment fragment = QuestionSingleFragment.newInstance(args);
            String currentTag = "FULL_" +questionPopupTagPrefix + item.question.id;

            FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
            transaction1.add(R.id.question_popup_container, fragment, currentTag);
            transaction1.setCustomAnimations(R.anim.slide_in_bottom,R.anim.slide_down_top);
            transaction1.show(fragment);
            transaction1.commit();
            questionPopupTags.add(currentTag);

            getSupportActionBar().hide();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closePopupQuestion(long questionId) {
        closePopupQuestion(questionPopupTagPrefix + questionId);
    }

    public void closeFullPopupQuestion(long questionId) {
        closePopupQuestion("FULL_" + questionPopupTagPrefix + questionId);
    }

    /**
     * Closes the last recorded question popup, whether compact or full.
     */
    public void closeTopQuestionPopup() {
        if (questionPopupTags.size() > 0) {
            closePopupQuestion(questionPopupTags.get(questionPopupTags.size() - 1));
        }
    }

    /**
     * Same order as closeAnswerPopup: the bar is shown if this is the last overlay, then the
     * fragment is removed. Tags starting with FULL_ leave with the full-screen exit animation.
     */
    public void closePopupQuestion(String tag) {
        if (noOtherPopupsOpen()) {
            getSupportActionBar().show();

        }

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (tag.startsWith("FULL_")) {
                transaction.setCustomAnimations(R.anim.slide_down_top, R.anim.slide_up_top_full);
            } else {
                transaction.setCustomAnimations(R.anim.slide_down_top, R.anim.slide_up_top);
            }
            Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (restoredFragment != null) {
                transaction.remove(restoredFragment);
            }
            transaction.commitAllowingStateLoss();
            if (questionPopupTags.contains(tag)) {
                questionPopupTags.remove(questionPopupTags.indexOf(tag));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitAnswer(final EventQuestionItem item, long questionId) {

        submitAnswer(item, questionId, false);
    }

    /**
     * A null item means nothing is published, but the popup still closes. full chooses which tag
     * form is closed, FULL_ or compact.
     */
    public void submitAnswer(final EventQuestionItem item, long questionId, boolean full) {

        if (item != null) {
            publishAnswer(item);
        }
        if (full) {
            closeFullPopupQuestion(questionId);
        } else {
            closePopupQuestion(questionId);
        }
    }

    /**
     * Counts the children of all four overlay containers. Callers run it before removing their own
     * fragment, so 1 means theirs is the only one left. An answer popup over a question popup
     * gives 2, and the bar stays hidden.
     */
    private boolean noOtherPopupsOpen() {
        int sum = answerPopupContainer.getChildCount() + inviteContainer.getChildCount() + questionPopupContainer.getChildCount() + rankingContainer.getChildCount();

        return sum <= 1;
    }




    /**
     * Opens the ranking overlay for this match with the tag event_ranking plus the match id. It
     * does nothing before the match is loaded.
     */
    final void showRankingFragment() {
        if (match != null) {
            try {

                Bundle args = new Bundle();
                args.putParcelable("event", match);

                final UserRankingFragment fragment  = UserRankingFragment.newInstance(args);
                String currentTag = "event_ranking" + match.id;

                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                transaction1.add(R.id.ranking_fragment_container, fragment, currentTag);
                transaction1.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_down_top);
                transaction1.show(fragment);
                transaction1.commit();
                getSupportActionBar().hide();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the tag from match.id. Back only calls this when the ranking container has a child,
     * and showRankingFragment adds one only when a match exists.
     */
    public void closeRankingFragment() {
        closeRankingFragment("event_ranking" + match.id);
    }

    /**
     * Shows the action bar again when the ranking is the only overlay, then removes the ranking
     * fragment if it is found.
     */
    public void closeRankingFragment(String tag) {
        if (match != null) {
            if (noOtherPopupsOpen()) {
                getSupportActionBar().show();
            }

            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.setCustomAnimations(R.anim.slide_down_top, R.anim.slide_up_top_full);
                Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(
                        "event_ranking" + match.id);
                if (restoredFragment != null) {
                    transaction.remove(restoredFragment);
                }
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets other components push a fresher ranking. The menu is rebuilt to show it.
     */
    public void setMyRanking(RankingEntry myRanking) {
        this.myRanking = myRanking;
        supportInvalidateOptionsMenu();
    }

    /**
     * Needs a current user and a loaded match. Both success and failure schedule the next refresh,
     * so the loop keeps going after errors. A null result keeps the previous ranking.
     */
    final void loadMyRanking() {

        User user = TerenApp.getApp().getCurrentUser();
        Api.getInstance().getUserRanking(match,null,user.id, new RequestListener<RankingEntry>() {
            @Override
            public void onRequestSuccess(RankingEntry result) {
                if (!isFinishing()) {
                    if (result != null) {
                        myRanking = result;
                        supportInvalidateOptionsMenu();
                    }
                    scheduleRankingRefresh();
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    scheduleRankingRefresh();
                    if (error.getStatusCode() == 401) {
                        forceLogout();
                    }
                }
            }
        });

    }

    /**
     * Posts rankingTask 180000 ms ahead, which is 3 × 60 × 1000. Each response to loadMyRanking
     * posts the next run.
     */
    final void scheduleRankingRefresh() {
        handler.postDelayed(rankingTask, 3 * 60 * 1000);
    }

    /**
     * The public tab is added at once when the match allows it. The creator check then adds the
     * user's own private tab when the server answers true, in any case. Either way it loads the
     * existing rooms after that, so their tabs come later.
     */
    private void checkChatAvailability() {
        if (match.publicChatAvailable) {
            addPublicChatPage();
        }
        Api.getInstance().checkCreator(match.token, new RequestListener<String>() {
            @Override
            public void onRequestSuccess(String result) {
                if (!isFinishing()) {
                    if (result != null && "true".equalsIgnoreCase(result)) {
                        addPrivateChatPage();
                    }
                    reloadChatRooms();
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    if (error.getStatusCode() == 401) {
                        forceLogout();
                    }
                }
            }
        });
    }

    /**
     * A start notice for this match only shows an alert. For another match, the user may switch to
     * it.
     */
    @Override
    protected void onMatchStarted(int id, final long startedMatchId, String message, boolean flag) {
        if (matchId == startedMatchId) {
            showAlertDialog(message, null,"MATCH_STARTING");
        } else {
            showConfirmDialog(null, message, getString(R.string.yes_do_it), getString(R.string.live), new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    switchToMatch(startedMatchId);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Opens the other match in a new MatchActivity and finishes this one, asking first when this
     * match is live.
     */
    private void switchToMatch(final long newMatchId) {
        if (match != null && !match.finished && DateHelper.parseFullDate(match.startDate).before(new Date())) {
            showConfirmDialog(null, String.format(getString(R.string.active_match_notification),match.host.name + ":" + match.guest.name), getString(R.string.yes), getString(R.string.no), new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    openMatch(newMatchId);
                    MatchActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            openMatch(newMatchId);
            MatchActivity.this.finish();
        }
    }

    /**
     * Only the id is passed, so the new activity fetches the match through loadMatch.
     */
    private void openMatch(long matchId) {
        Intent intent = new Intent(this, MatchActivity.class);
        intent.putExtra("matchId", matchId);
        startActivity(intent);
    }

    /**
     * For this match, it fetches the rooms again with showInUI true, which adds only rooms that
     * have no tab yet, and shows the text as a toast.
     */
    @Override
    protected void onPrivateRoomAdded(int id, final long eventId, String text, boolean flag) {
        if (matchId == eventId) {
            fetchChatRooms(true);
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        } else {
            showConfirmDialog(null, text, getString(R.string.yes_do_it), getString(R.string.live), new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    switchToMatch(eventId);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    final void reloadChatRooms() {
        fetchChatRooms(false);
    }

    /**
     * showInUI chooses between two paths. One adds only unseen rooms through addNewRoomPages. The
     * other stores the whole list in pendingRoomList and adds it all through addRoomPages, which
     * is the path reloadChatRooms uses.
     */
    private void fetchChatRooms(final boolean showInUI) {
        Api.getInstance().getChatRooms(match.token, new RequestListener<RoomList>() {
            @Override
            public void onRequestSuccess(RoomList result) {
                if (!isFinishing()) {
                    if (result != null) {
                        if (showInUI) {
                            addNewRoomPages(result);
                        } else {
                            pendingRoomList = result;
                            addRoomPages();
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    if (error.getStatusCode() == 401){
                        forceLogout();
                    }
                }
            }
        });
    }

    /**
     * Unnamed rooms get the default room name. A room is skipped when any page id equals its
     * token, ignoring case. Each new page records the page count before adding as its position, so
     * with 3 existing pages it gets position 3. The pager is rebuilt only when something was
     * added.
     */
    private void addNewRoomPages(RoomList result) {
        boolean pagesAdded = false;
        List<MatchPage> pages = pagerAdapter.getPages();


        for (Room room: result) {
            if (room.name == null) {
                room.name = getString(R.string.nenamed_room);
            }
            if (room.token != null && room.name != null) {
                boolean add = true;
                for (MatchPage page:pages) {
                    if (page.id.equalsIgnoreCase(room.token)) {
                        add = false;
                    }
                }

                if (add) {
                    Bundle args = new Bundle();
                    args.putInt("position", pagerAdapter.getCount());
                    args.putParcelable("room", room);
                    pagerAdapter.addPage(room.token, room.name, PrivateChatFragment.newInstance(args));
                    pagesAdded = true;
                }
            }
        }

        if (pagesAdded) {
            int position = viewPager.getCurrentItem();
            // Keeps the current index unless it is above the page count, in which case it becomes
            // the last page.
            position = position > pagerAdapter.getCount() ? pagerAdapter.getCount() - 1 : position;
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position, false);
            tabStrip.notifyDataSetChanged();
        }

    }

    /**
     * Adds the public chat tab under the fixed id JavnoPage. The current index is read before
     * setAdapter and restored after it, with no animation, so the visible tab stays in place while
     * the set of pages changes.
     */
    private void addPublicChatPage() {
        Bundle args = new Bundle();
        args.putParcelable("event", match);
        args.putInt("position", pagerAdapter.getCount());
        pagerAdapter.addPage("JavnoPage", getString(R.string.public_chat),  PublicChatFragment.newInstance(args));
        int position = viewPager.getCurrentItem();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position, false);
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Adds the user's own private tab under the fixed id PrivatnoPage with the default room name.
     * This fragment is given the match rather than a room.
     */
    final void addPrivateChatPage() {
        Bundle args = new Bundle();
        args.putParcelable("event", match);
        args.putInt("position", pagerAdapter.getCount());
        pagerAdapter.addPage("PrivatnoPage", getString(R.string.nenamed_room),  PrivateChatFragment.newInstance(args));
        int position = viewPager.getCurrentItem();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position, false);
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Adds a tab for every room in pendingRoomList that has a token, without checking the existing
     * pages. Pushed updates go through addNewRoomPages instead.
     */
    final void addRoomPages() {
        if (pendingRoomList != null) {
            for (Room room: pendingRoomList) {
                if (room.name == null) {
                    room.name = getString(R.string.nenamed_room);
                }
                if (room.token != null && room.name != null) {

                    Bundle args = new Bundle();
                    args.putInt("position", pagerAdapter.getCount());
                    args.putParcelable("room", room);
                    pagerAdapter.addPage(room.token, room.name, PrivateChatFragment.newInstance(args));
                }
            }
            int position = viewPager.getCurrentItem();
            position = position > pagerAdapter.getCount() ? pagerAdapter.getCount() - 1 : position;
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position, false);
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * Action 40 with room token "private" asks the private chat receivers to create a room for the
     * given users; with the token of the room the invite panel was opened for, that room invites them.
     */
    public void createPrivateRoom(UserList list) {
        Intent intent = new Intent("PRIVATE_MESSAGE");
        Bundle data = new Bundle();
        data.putInt("action", 40);
        data.putParcelable("user_list", list);
        Fragment invite = getSupportFragmentManager().findFragmentByTag(inviteTag);
        Room room = invite == null ? null : (Room) invite.getArguments().getParcelable("room");
        data.putString("room_token", room == null ? "private" : room.token);
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        closeInviteChat();
    }

    /**
     * Any earlier dialog under room_name is removed in the same transaction that shows the new
     * one, so only one is up at a time.
     */
    public void showRoomNameDialog(RoomNameFragmentDialog.RoomNameListener listener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(roomNameTag);
        if (restoredFragment != null) {
            ft.remove(restoredFragment);
        }
        RoomNameFragmentDialog dialog = RoomNameFragmentDialog.newInstance();
        dialog.setRoomNameListener(listener);
        dialog.show(ft, roomNameTag);
    }
    /**
     * Uses its own short-lived player on the notification stream, released when playback
     * completes, so the shared sound player is left alone. prepare runs synchronously. Failures to
     * load or prepare are logged.
     */
    public void playNotification() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        MediaPlayer mNotificationPlayer = new MediaPlayer();
        try {
            mNotificationPlayer.setDataSource(getApplicationContext(), notification);
            mNotificationPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mNotificationPlayer.prepare();
            mNotificationPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mNotificationPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fixed 500 ms vibration.
     */
    public void vibratePhone() {
        vibrator.vibrate(500);
    }

    public boolean getQuestionLoading() {
        return questionsLoading;
    }

    /**
     * loadQuestions appends its result with addAll, so the list is emptied here to keep the old
     * items out. Listeners get QUESTION_LOAD_START so they can show loading.
     */
    public void reloadQuestions() {
        loadQuestions();
        questionList.clear();
        Intent intent = new Intent("NEW_QUESTION");
        intent.putExtra("action", QuestionsFragment.QUESTION_LOAD_START);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Each item's localEndTime is the device time plus its relativeTimeout in seconds, so a 30 s
     * question received at time t ends at t + 30 s. Items are appended and then sorted. Success
     * and failure both send QUESTION_LOAD_FINISH, so listeners can stop showing loading.
     */
    public void loadQuestions() {
        questionsLoading = true;
        Api.getInstance().getQuestions(match.id, new RequestListener<EventQuestionsResponse>() {
            @Override
            public void onRequestSuccess(EventQuestionsResponse result) {
            if (!isFinishing()) {
                questionsLoading = false;

                if (result != null) {
                    Calendar calendar;
                    for (EventQuestionItem item : result) {
                        calendar = Calendar.getInstance();
                        // A new Calendar per item, so each deadline starts from the moment that
                        // item is processed.
                        calendar.add(Calendar.SECOND,item.question.relativeTimeout);
                        item.question.localEndTime = calendar.getTime();
                    }
                    questionList.addAll(result);
                    Collections.sort(questionList,new QuestionComparator());
                }
                Intent intent = new Intent("NEW_QUESTION");
                intent.putExtra("action", QuestionsFragment.QUESTION_LOAD_FINISH);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if (!isFinishing()) {
                    questionsLoading = false;
                    if (error.getStatusCode() == 401) {
                        forceLogout();
                    }
                    Intent intent = new Intent("NEW_QUESTION");
                    intent.putExtra("action", QuestionsFragment.QUESTION_LOAD_FINISH);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

            }
        });

    }

    /**
     * Finds the item by question id and copies in the user's answer and joker flag, with state
     * ANSWERED. The list is re-sorted and QUESTION_ANSWERED is sent only when a match was found.
     */
    private void updateAnsweredQuestion(EventQuestionItem item) {
        boolean hasUpdated = false;
        for (EventQuestionItem questionItem: questionList) {
            if (questionItem.question.id == item.question.id) {
                questionItem.userAnswer = item.userAnswer;
                questionItem.state = "ANSWERED";
                hasUpdated = true;
                questionItem.joker = item.userAnswer.joker;
                break;
            }
        }
        if (hasUpdated) {
            Collections.sort(questionList, new QuestionComparator());
            Intent intent = new Intent("NEW_QUESTION");
            intent.putExtra("action", QuestionsFragment.QUESTION_ANSWERED);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Inserts at the front, but the sort that follows decides the final position. Duplicate ids
     * are not checked.
     */
    final void prependQuestion(EventQuestionItem item) {
        questionList.add(0, item);
        Collections.sort(questionList,new QuestionComparator());
        Intent intent = new Intent("NEW_QUESTION");
        intent.putExtra("action", QuestionsFragment.QUESTION_ADDED);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Finds the question and then its correct answer by id. With a joker, the user's answer is set
     * to the correct one, so it counts as correct. Only answered items get CORRECT_ANSWER or
     * WRONG_ANSWER, a popup and a sound. Unanswered items keep their state but still receive the
     * correct answer and a QUESTION_UPDATED broadcast.
     */
    private void applyCorrectAnswer(CorrectAnswer correctAnswer) {
        EventQuestionItem correctItem = null;
        for (EventQuestionItem item: questionList) {
            if (item.question.id == correctAnswer.question) {
                correctItem = item;
                break;
            }
        }
        if (correctItem != null) {
            for (QuestionAnswer answer: correctItem.question.answers) {
                if (answer.id == correctAnswer.answer) {
                    correctItem.correctAnswer = answer;
                    break;
                }
            }
            if (correctItem.joker) {
                correctItem.userAnswer = correctItem.correctAnswer;
            }
            if (correctItem.userAnswer != null) {
                if (correctItem.userAnswer.id == correctItem.correctAnswer.id) {
                    correctItem.state = "CORRECT_ANSWER";
                } else {
                    correctItem.state = "WRONG_ANSWER";
                }
                showAnswerPopup(correctItem);

                try {

                    if ("CORRECT_ANSWER".equals(correctItem.state)) {
                        if (sound_on) {
                            playAplause();
                        }
                    } else if ("WRONG_ANSWER".equals(correctItem.state)) {
                        if (sound_on) {
                            playWrong();
                        }
                    }
                    if (vibration_on) {
                        vibratePhone();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(questionList, new QuestionComparator());
            Intent intent = new Intent("NEW_QUESTION");
            intent.putExtra("action", QuestionsFragment.QUESTION_UPDATED);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }
    }

    public EventQuestionsResponse getQuestionList() {
        return questionList;
    }

    /**
     * For each NEW item, period holds the time left; a localEndTime 20 s ahead gives a Period of
     * 20000 ms. At zero or below, the state becomes MISSED. Any NEW item triggers the sort and
     * QUESTION_UPDATED, so while questions are open, listeners get it on every tick and can redraw
     * the time left.
     */
    final void markExpiredQuestions() {
        boolean anythinMissed = false;
        Date dateNow;
        Date endDate;
        long endTimeMillis;
        for (EventQuestionItem item: questionList) {
            if ("NEW".equalsIgnoreCase(item.state)) {
                dateNow = new Date();
                endDate = item.question.localEndTime;
                // Positive while time remains; zero or negative means the deadline has passed.
                endTimeMillis = endDate.getTime() - dateNow.getTime();
                item.period = new Period(endTimeMillis);
                if (endTimeMillis <= 0) {
                    item.state = "MISSED";
                }
                anythinMissed = true;
            }
        }
        if (anythinMissed) {
            Collections.sort(questionList, new QuestionComparator());
            Intent intent = new Intent("NEW_QUESTION");
            intent.putExtra("action", QuestionsFragment.QUESTION_UPDATED);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Only for LONG_TIME. The percentage is answered over total, rounded, so 7 of 10 gives 70%;
     * with no questions the text is left as it was. The white slice holds the answered count and
     * the other slice the unanswered count, 7 and 3 here. From API 12 onward the slices animate
     * from the previous counts over 750 ms; older versions jump straight to the values.
     */
    final void updateProgressPie() {
        if ("LONG_TIME".equalsIgnoreCase(match.type)) {
            float unanswered = match.numberOfQuestions - match.numberOfQuestionsAnswered;
            if (match.numberOfQuestions > 0) {
                int correctPer = Math.round(100.0f * (float)match.numberOfQuestionsAnswered / match.numberOfQuestions);
                percentView.setText(correctPer + "%");
            }

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
                hostSlice.setValue(previousAnsweredCount);
                hostSlice.setGoalValue(match.numberOfQuestionsAnswered);
                guestSlice.setValue(previousQuestionCount);
                guestSlice.setGoalValue(unanswered);
                pieGraph.setInterpolator(new AccelerateDecelerateInterpolator());
                pieGraph.setDuration(750);
                pieGraph.animateToGoalValues();
            } else {
                hostSlice.setValue(match.numberOfQuestionsAnswered);
                guestSlice.setValue(unanswered);
            }

            // Stored after drawing, so the next update animates from these totals.
            previousQuestionCount = match.numberOfQuestions;
            previousAnsweredCount = match.numberOfQuestionsAnswered;
        }
    }

    /**
     * Skipped for LONG_TIME. Before kickoff, the score view shows the time left from
     * DateHelper.getFriendlyDiff. On the first tick at or after the start, it switches to the
     * score, hides the label, turns the title green and clears countdownActive, so later ticks
     * skip this block.
     */
    final void updateCountdown() {
        if (!"LONG_TIME".equalsIgnoreCase(match.type)) {
            Date dateNow;
            Date startDate;
            long endTimeMillis;

            // The current time is taken as a Joda DateTime in a GMT zone and turned into a Date.
            // The difference from the parsed start is in milliseconds.
            dateNow = new DateTime(System.currentTimeMillis(), DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT:00"))).toDate();
            startDate = DateHelper.parseFullDate(match.startDate);
            endTimeMillis = startDate.getTime() - dateNow.getTime();
            if (countdownActive) {
                if (endTimeMillis > 0) {
                    scoreView.setText(DateHelper.getFriendlyDiff(endTimeMillis));
                    countdownLabel.setVisibility(View.VISIBLE);
                } else {
                    countdownLabel.setVisibility(View.GONE);
                    scoreView.setText(match.hostScore + ":" + match.guestScore);
                    scoreTitleView.setBackgroundColor(getResources().getColor(R.color.green_light));

                    countdownActive = false;
                }
            }
        }
    }
    /**
     * One second between ticks. The clock task calls this again at its end, which keeps the loop
     * running until onDestroy removes it.
     */
    final void scheduleClockTick() {
        if (handler != null && clockTask != null) {
            handler.postDelayed(clockTask, 1000);
        }
    }

    /**
     * An initialized field, so it already exists when onCreate runs. Each tick refreshes the
     * countdown and, once questions are loaded, the timers of open questions.
     */
    private Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            if (questionList!=null && questionList.size() > 0) {
                markExpiredQuestions();
            }

            scheduleClockTick();
        }
    };

    /**
     * Picks one of two raw sounds at random, each with a one-in-two chance.
     */
    public void playAplause() {
        Uri[] provider = {
            Uri.parse("android.resource://" +MatchActivity.this.getPackageName()+ "/raw/correct_1"),
            Uri.parse("android.resource://" +MatchActivity.this.getPackageName()+ "/raw/correct_2")
        };
        Uri mySound = provider[new Random().nextInt(provider.length)];
        playSound(mySound);
    }

    public void playWrong() {
        Uri mySound = Uri.parse("android.resource://"
                + MatchActivity.this.getPackageName() + "/raw/wrong");
        playSound(mySound);
    }
    /**
     * Picks one of two raw goal sounds at random, each with a one-in-two chance.
     */
    public void playGoal() {
        Uri[] provider = {
                Uri.parse("android.resource://" +MatchActivity.this.getPackageName()+ "/raw/goal_1"),
                Uri.parse("android.resource://" +MatchActivity.this.getPackageName()+ "/raw/goal_2")
        };
        Uri mySound = provider[new Random().nextInt(provider.length)];
        playSound(mySound);
    }

    /**
     * Does nothing when no player exists. It stops and resets the shared player, loads the
     * resource and prepares it synchronously. Any exception is logged, not thrown.
     */
    private void playSound(Uri sound) {
        if (mediaPlayer != null) {
            try {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getApplicationContext(), sound);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });



            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opening a profile leaves this screen, so for a live match the user confirms first.
     * loadProfile is inherited.
     */
    public void loadUserProfile(final User user) {
        if (isMatchStarted()) {
            showConfirmDialog(null, String.format(getString(R.string.active_match_notification),match.host.name + ":" + match.guest.name), getString(R.string.yes), getString(R.string.no), new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    loadProfile(user);
                    MatchActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            loadProfile(user);
            MatchActivity.this.finish();
        }
    }

    /**
     * Follow, unfollow and pending-follow changes all go out through the same broadcast.
     */
    @Override
    public void OnUserFollow(User user) {
        broadcastUserChange(user);
    }

    @Override
    public void OnUserUnfollow(User user) {
        broadcastUserChange(user);
    }


    @Override
    public void OnUserFollowPending(User user) {
        broadcastUserChange(user);
    }

    /**
     * Sends the changed user as a local mobi.eldaren.userChanged broadcast, under the key user, so
     * open lists can refresh that user.
     */
    private void broadcastUserChange(User user) {

        Intent newIntent = new Intent("mobi.eldaren.userChanged");
        Bundle data = new Bundle();
        data.putParcelable("user", user);
        newIntent.putExtras(data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
    }

    /**
     * Invite panel for a room and a user list, under the fixed inviteTag. createPrivateRoom reads
     * the room back from this fragment's arguments.
     */
    public void showInviteDialog(Room room, UserList list) {
        Bundle args = new Bundle();
        args.putParcelable("room",room);
        args.putParcelable("user_list",list);
        final InviteChatFragment fragment = InviteChatFragment.newInstance(args);

        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
        transaction1.add(R.id.chat_invite_container, fragment, inviteTag);
        transaction1.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_down_top);
        transaction1.show(fragment);
        transaction1.commit();
        questionPopupTags.add(inviteTag);


        getSupportActionBar().hide();
    }

    /**
     * As with the other close methods, the bar comes back only when this is the last overlay. The
     * fragment is found by inviteTag.
     */
    public void closeInviteChat() {
        if (noOtherPopupsOpen()) {
            getSupportActionBar().show();
        }

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.slide_down_top, R.anim.slide_up_top_full);
            Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(
                    inviteTag);
            if (restoredFragment != null) {
                transaction.remove(restoredFragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A direct-message invite asks whether to open the conversation. name becomes the dialog text,
     * and the accept button uses the dm_invited string.
     */
    @Override
    protected void onDMReceived(int id, final String userToken, String name, boolean flag) {
        showConfirmDialog(null, name, getString(R.string.dm_invited), getString(R.string.no), new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                confirmOpenDirectMessage(userToken);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opening the conversation finishes this activity, so a live match asks for confirmation
     * first.
     */
    private void confirmOpenDirectMessage(final String userToken) {
        if (match != null && !match.finished && DateHelper.parseFullDate(match.startDate).before(new Date())) {
            showConfirmDialog(null, String.format(getString(R.string.active_match_notification),match.host.name + ":" + match.guest.name), getString(R.string.yes), getString(R.string.no), new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    openDirectMessage(userToken);
                    MatchActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            openDirectMessage(userToken);
            MatchActivity.this.finish();
        }
    }

    /**
     * Opens DirectMessageSingleActivity on the conversation view for the given user token.
     */
    private void openDirectMessage(String token) {
        Intent intent = new Intent(this, DirectMessageSingleActivity.class);
        Bundle data = new Bundle();
        data.putString("token",token);
        data.putInt("action", DirectMessageFragment.DM_CONVERSATION);
        intent.putExtras(data);
        startActivity(intent);
    }
}
