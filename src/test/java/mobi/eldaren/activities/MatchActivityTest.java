/*
 * Robolectric tests of the live match screen, run against a BackendServer in the same process.
 * Each test seeds users, events, questions, prizes and broadcasts on the server. It then opens
 * MatchActivity, either directly with a "matchId" extra or through NotifyActivity push intents,
 * and advances the device clock through until and pass while checking visible texts, dialogs,
 * sounds, vibration and what the server recorded. setUp resets the shared static server and signs
 * in a fresh user, so tests share the server process but not its data. Gesture helpers (click,
 * tab, back, pull, tapRow) each end with a short pass, so posted work and animations settle before
 * the next assertion.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gcm.GCMBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** The live match: MatchActivity opened as Home's strip and the MATCH push open it, driven over the stand-in's socket. */
@RunWith(AppRunner.class)
public class MatchActivityTest {


    /**
     * Started once for the whole class and shared by every test; setUp's reset is what keeps one
     * test's users, events and answers out of the next.
     */
    static final BackendServer server = BackendServer.start();
    /**
     * Answer labels used for every published question, in answer-index order.
     */
    static final String[] TEAMS = {"Partizan", "Zvezda"};
    /**
     * Points per answer, matched by index with TEAMS: answer 1 pays +20 and answer 0 pays +10,
     * which the "+20", "+10" and "20" point assertions below rely on.
     */
    static final int[] POINTS = {10, 20};

    /**
     * Id of the user signed in for the current test, recreated in setUp after the reset.
     */
    long me;
    /**
     * The default match every test can open; it started ten minutes ago, so it is already running.
     */
    long event;
    /**
     * Shadows of every MediaPlayer created during the test, filled by the create listener from
     * setUp; played searches them for a raw sound.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() throws Exception {
        // Must run before any create call, or ids and data left by an earlier test would still be
        // on the server.
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        Device.signIn(me, "Ana");
        // The start is 600000 ms (ten minutes) in the past, so the header shows a running score
        // rather than a "Počinje za" countdown.
        event = server.createEvent("Partizan", "Zvezda", "Stadion JNA", System.currentTimeMillis() - 600000, "DEFAULT");
        // Every data source reports a duration of 1000 ms and no preparation delay, so any raw
        // sound the app loads can be prepared and played without being registered first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener is set again in every setUp, so it always adds to this test instance's
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens the match as Home's strip does (extra "matchId") and waits until it follows the match's socket channel. */
    MatchActivity open(long eventId) {
        Intent intent = new Intent(TerenApp.getApp(), MatchActivity.class);
        intent.putExtra("matchId", eventId);
        // Device.launch returns the activity controller; get takes the created activity from it.
        MatchActivity match = (MatchActivity) Device.launch(intent).get();
        // The match counts as open only when the server sees a listener on the event's socket
        // channel. The wait is 30 s rather than 10 s, since connecting can include passing over an
        // unreachable server first.
        assertTrue(until(() -> server.socketListeners(server.eventToken(eventId)) > 0, 30000));
        // Gives the first messages received on the channel time to reach the screen before the
        // caller asserts.
        pass(300);
        return match;
    }

    /**
     * Reads from the decor view, so action-bar texts such as the rank and points indicators are
     * included along with the content.
     */
    static List<String> texts(Activity activity) {
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shows(Activity activity, String text) {
        // Polls for up to 10 s and returns false, rather than failing, so callers choose how to
        // assert.
        return until(() -> texts(activity).contains(text), 10000);
    }

    static Dialog dialog(String text) {
        // Only the most recent dialog is checked, so an older dialog that is still showing with
        // the same text does not satisfy the wait.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Device.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000));
        return ShadowDialog.getLatestDialog();
    }

    static void click(View view) {
        // performClick returns true only when the view has a click listener, so the assertion also
        // catches a tap on a view that would ignore it.
        assertTrue(view.performClick());
        pass(200);
    }

    /** Taps a tab; the pager slides to the page in the frames drawn meanwhile (computeScroll). */
    static void tab(MatchActivity match, int index) {
        // The tab views sit inside the strip's first child, so index counts tabs from the left.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) match.findViewById(R.id.home_tabs)).getChildAt(0);
        click(tabs.getChildAt(index));
        pass(700);
        // After the pass the pager's scroll has had time to finish. The two computeScroll calls
        // apply it as drawn frames would, so getCurrentItem reflects the tap.
        match.findViewById(R.id.home_pager).computeScroll();
        match.findViewById(R.id.home_pager).computeScroll();
        pass(200);
    }

    static void back(Activity activity) {
        // Sends both the down and the up event of a real press, so whichever of the two the
        // activity reacts to, the back press is delivered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pass(200);
    }

    /**
     * Runs the phone until the condition holds (false after 10 s), its clock kept in step with the
     * stand-in's, so the match's one-second ticks and the popups' animations run as time passes.
     */
    static boolean until(BooleanSupplier condition, long timeoutMs) {
        // Checks the condition every 20 ms of device time; it returns false if the condition still
        // fails when timeoutMs has passed.
        return Device.runUntil(condition, timeoutMs, Duration.ofMillis(20));
    }

    static void pass(long ms) {
        // The condition never holds, so this only runs the device for ms milliseconds and drops
        // the false result.
        until(() -> false, ms);
    }

    static void assertShows(Activity activity, String... texts) {
        // The failure message is the list of texts on screen, so a failing test shows what was
        // visible instead.
        assertTrue(texts(activity).toString(), until(() -> texts(activity).containsAll(List.of(texts)), 10000));
    }


    /** The answer tiles of the small popup (the joker tile last, when there is one). */
    static ViewGroup popupTiles(MatchActivity match) {
        // The answers container exists only while the popup is shown, so its presence is the
        // signal that the popup has appeared.
        assertTrue(until(() -> match.findViewById(R.id.event_question_popup_answers) != null, 10000));
        return (ViewGroup) match.findViewById(R.id.event_question_popup_answers);
    }

    /** Hands the user's pushes from the stand-in's outbox to the app, as GCM delivers them. */
    void deliverPushes(String action) {
        for (Store.Push push : server.pushesFor(me)) {
            // Only pushes with the requested action are delivered; any others in the outbox are
            // skipped.
            if (!action.equals(push.data.get("action"))) continue;
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            // Every field of the push data becomes a string extra, as GCM hands it to the
            // receiver.
            for (Map.Entry<String, String> e : push.data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
            new GCMBroadcastReceiver().onReceive(TerenApp.getApp(), intent);
        }
        // The receiver passes its work on to a started service, and that service runs only when
        // this call is made.
        Device.runStartedServices();
        pass(300);
    }

    boolean played(String raw) {
        // Builds the same android.resource URI the app uses for a raw sound, so DataSource
        // equality can match it against each player's source.
        DataSource source = DataSource.toDataSource(TerenApp.getApp(), android.net.Uri.parse("android.resource://mobi.eldaren/raw/" + raw));
        // Checks every player created so far, so a sound that has already finished still counts as
        // played.
        for (ShadowMediaPlayer p : players) if (source.equals(p.getDataSource())) return true;
        return false;
    }

    @Test
    public void openShowsTheHeaderMovesBetweenTabsAndAsksBeforeLeavingARunningMatch() throws Exception {
        // With a prize set, the header shows the "Nagrada" entry among its texts.
        server.setPrize(event, server.url() + "nagrada", "Dres za najboljeg");
        TerenApp.getApp().setInit(true);
        Intent push = new Intent(TerenApp.getApp(), NotifyActivity.class);
        push.putExtra("action", "EVENT_START");
        push.putExtra("target", String.valueOf(event));
        // NotifyActivity forwards the EVENT_START push, so the activity on top afterwards, not the
        // one launched, is the match.
        Activity top = Device.onTop(Device.launch(push).get());
        assertTrue(top instanceof MatchActivity);
        MatchActivity match = (MatchActivity) top;
        assertTrue(until(() -> server.socketListeners(server.eventToken(event)) > 0, 10000));
        assertShows(match, "Stadion JNA", "Partizan", "0:0", "Zvezda", "Nagrada", "Igraj", "Prenos", "Javno");
        // A running match shows its score and no countdown.
        assertFalse(texts(match).contains("Počinje za"));
        ViewPager pager = (ViewPager) match.findViewById(R.id.home_pager);
        // The match opens on page 1, not on the first page.
        assertEquals(1, pager.getCurrentItem());
        Device.screenshot(match, "target/match_header.png");

        tab(match, 2);
        assertEquals(2, pager.getCurrentItem());

        // Backing out of a running match asks for confirmation instead of finishing at once; the
        // positive button below is what finishes it.
        back(match);
        Dialog confirm = dialog("Utakmica Partizan:Zvezda je u toku. Da li želiš da izađeš?");
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);
        assertTrue(match.isFinishing());
    }

    @Test
    public void aMatchNotStartedCountsDownAndBackLeavesAtOnce() throws Exception {
        // Starts in 3600000 ms, one hour from now, so this match shows a countdown instead of a
        // score.
        long later = server.createEvent("Vojvodina", "Radnički", "Karađorđe", System.currentTimeMillis() + 3600000, "DEFAULT");
        MatchActivity match = open(later);
        assertShows(match, "Počinje za");
        // The countdown starts near one hour and has run for a few seconds by now. The pattern
        // therefore accepts both "01:00:00" and "00:59:xx" as hours, minutes and seconds.
        assertTrue(texts(match).toString(), texts(match).stream().anyMatch(t -> t.matches("0[01]:\\d\\d:\\d\\d")));
        back(match);
        // A match that has not started finishes at once on back, with no confirmation dialog.
        assertTrue(match.isFinishing());
    }

    @Test
    public void anUnknownMatchLeavesTheHeaderEmpty() throws Exception {
        Intent intent = new Intent(TerenApp.getApp(), MatchActivity.class);
        // No event with this id exists on the server. The header stays empty and the activity
        // stays open rather than finishing.
        intent.putExtra("matchId", 999999L);
        Activity match = Device.launch(intent).get();
        pass(1000);
        assertFalse(texts(match).contains("Igraj"));
        assertFalse(match.isFinishing());
    }

    @Test
    public void aMatchWithoutAStadiumShowsItsHeader() throws Exception {
        // A null stadium must not keep the rest of the header from showing.
        long noStadium = server.createEvent("Vojvodina", "Radnički", null, System.currentTimeMillis() - 600000, "DEFAULT");
        MatchActivity match = open(noStadium);
        assertShows(match, "Vojvodina", "0:0", "Radnički");
    }

    @Test
    public void anUnreachableFirstSocketServerIsPassedForTheNext() throws Exception {
        // Port 1 on the local host refuses connections. Since this server is listed first, open
        // succeeds only if the app moves on to the next socket server.
        server.addSocketServerFirst("http://127.0.0.1:1/");
        MatchActivity match = open(event);
        server.setScore(event, 2, 1, "Poluvreme");
        assertTrue(shows(match, "2:1"));
    }

    @Test
    public void aDeadSessionIsLoggedOut() throws Exception {
        // With a token the server does not accept, the app shows the logged-out dialog instead of
        // the match.
        TerenApp.getApp().setToken("expired");
        Intent intent = new Intent(TerenApp.getApp(), MatchActivity.class);
        intent.putExtra("matchId", event);
        Device.launch(intent);
        dialog("Izlogovan si!");
    }

    @Test
    public void scoreUpdatesArriveAndTheEndIsAnnounced() throws Exception {
        MatchActivity match = open(event);
        // The server pushes the new score and period label over the socket; the header updates
        // without a reload.
        server.setScore(event, 2, 1, "Poluvreme");
        assertTrue(shows(match, "2:1"));
        assertTrue(texts(match).contains("Poluvreme"));

        // Finishing the event shows the end dialog; its positive button closes the match.
        server.finishEvent(event);
        Dialog over = dialog("Utakmica je završena.");
        ((AlertDialog) over).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);
        assertTrue(match.isFinishing());
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void theQuestionListGroupsQuestionsAndAPullReloadsIt() throws Exception {
        long open = server.publishQuestion(event, "Ko daje sledeći gol?", 120, TEAMS, POINTS);
        long old = server.publishQuestion(event, "Ko je počeo utakmicu?", 120, TEAMS, POINTS);
        // The earlier question is resolved without an answer from the user, so it lands in the
        // "Propuštena" group while the open one stays under "Nova".
        server.resolveQuestion(old, 0);
        MatchActivity match = open(event);
        assertShows(match, "Nova", "Ko daje sledeći gol?", "Propuštena");
        // The "Nova" group is listed above the "Propuštena" group.
        assertTrue(texts(match).indexOf("Nova") < texts(match).indexOf("Propuštena"));
        assertShows(match, "Ko je počeo utakmicu?", "Partizan");

        // Closing the question changes only the server. The list learns of the change only through
        // the pull-to-refresh reload that follows.
        server.closeQuestion(open);
        View list = match.findViewById(R.id.ptr_layout);
        pull(list);
        assertTrue(until(() -> !texts(match).contains("Nova"), 10000));
        assertShows(match, "Propuštena", "Ko daje sledeći gol?");
    }

    static void pull(View layout) {
        // One gesture from y=10 down to the bottom edge, with events 50 ms apart, drags well past
        // the refresh threshold of a layout that starts at the top.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, layout.getHeight() - 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, layout.getHeight() - 1, 0));
        pass(300);
    }

    @Test
    public void aLiveQuestionPopsUpWithSoundAndVibrationAndIsAnsweredInThePopup() throws Exception {
        MatchActivity match = open(event);
        // On tab 1, the live blog, a new question arrives as the small popup rather than the
        // full-screen page.
        tab(match, 1);
        long question = server.publishQuestion(event, "Ko daje sledeći gol?", 60, TEAMS, POINTS);
        ViewGroup tiles = popupTiles(match);
        assertTrue(shows(match, "Ko daje sledeći gol?"));
        // Each tile shows its team and its points: +10 for answer 0 and +20 for answer 1.
        assertTrue(texts(match).containsAll(List.of("Partizan", "+10", "Zvezda", "+20")));
        // With the default settings, a new question vibrates for 500 ms and creates a player for
        // its sound.
        assertEquals(500, shadowOf(match.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertFalse(players.isEmpty());
        Device.screenshot(match, "target/match_popup.png");

        // Tile 1 is the second answer, so the server must record that team's label as the answer.
        click(tiles.getChildAt(1));
        assertTrue(until(() -> "Zvezda".equals(server.answerOf(me, question)), 10000));
        // Once answered, the popup closes by itself.
        assertTrue(until(() -> match.findViewById(R.id.event_question_popup_answers) == null, 10000));
        tab(match, 0);
        // The question list then shows the question in the answered group.
        assertShows(match, "Odgovorena", "Ko daje sledeći gol?");
    }

    @Test
    public void onThePlayTabTheQuestionOpensFullScreenAndIsAnsweredThere() throws Exception {
        MatchActivity match = open(event);
        // Published while the match is on its starting page, so the question opens full screen
        // instead of as a popup.
        long question = server.publishQuestion(event, "Ko daje sledeći gol?", 60, TEAMS, POINTS);
        assertTrue(until(() -> match.findViewById(R.id.event_answers_listview) != null, 10000));
        ListView answers = (ListView) match.findViewById(R.id.event_answers_listview);
        pass(200);
        Device.screenshot(match, "target/match_full_question.png");
        // List position 1 is the first answer, so the server records TEAMS[0] rather than
        // TEAMS[1].
        answers.performItemClick(answers.getChildAt(1), 1, answers.getItemIdAtPosition(1));
        assertTrue(until(() -> "Partizan".equals(server.answerOf(me, question)), 10000));
        assertShows(match, "Odgovorena", "Ko daje sledeći gol?");
    }

    @Test
    public void withSoundAndVibrationOffAQuestionTimesOutOrIsClosedThenAnsweredFullScreenFromTheList() throws Exception {
        // Committed synchronously before the match opens, so the activity reads the new settings
        // when the question arrives.
        PreferenceManager.getDefaultSharedPreferences(TerenApp.getApp()).edit()
                .putBoolean("sound_on", false).putBoolean("vibration_on", false).commit();
        MatchActivity match = open(event);
        tab(match, 1);
        // A 2-second question expires during the 3-second pass below.
        long quick = server.publishQuestion(event, "Brzo pitanje?", 2, TEAMS, POINTS);
        popupTiles(match);
        // With vibration off nothing vibrates. The test still expects exactly one player to be
        // created.
        assertEquals(0, shadowOf(match.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals(1, players.size());
        pass(3000);
        // After 3 s the 2-second window is over, and the popup has removed itself without an
        // answer.
        assertNull(match.findViewById(R.id.event_question_popup_answers));

        long closed = server.publishQuestion(event, "Zatvori me?", 60, TEAMS, POINTS);
        popupTiles(match);
        // Closing the popup dismisses the question without answering it.
        click(match.findViewById(R.id.event_question_popup_close));
        assertNull(match.findViewById(R.id.event_question_popup_answers));
        tab(match, 0);
        // The closed question is still open, so it stays under "Nova"; the expired one moves under
        // "Propuštena".
        assertShows(match, "Nova", "Zatvori me?", "Propuštena", "Brzo pitanje?");
        assertNull(server.answerOf(me, quick));
        assertNull(server.answerOf(me, closed));

        // Tapping a still-open question in the list reopens it full screen, where it can be
        // answered late.
        tapRow((ListView) match.findViewById(R.id.list), "Zatvori me?");
        assertTrue(until(() -> match.findViewById(R.id.event_answers_listview) != null, 10000));
        ListView answers = (ListView) match.findViewById(R.id.event_answers_listview);
        pass(200);
        answers.performItemClick(answers.getChildAt(1), 1, answers.getItemIdAtPosition(1));
        assertTrue(until(() -> "Partizan".equals(server.answerOf(me, closed)), 10000));
    }

    /** Taps the list's row that shows the text. */
    static void tapRow(ListView list, String text) {
        // Only rows on screen exist as child views, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.visibleTexts(list.getChildAt(i)).contains(text)) {
                // The adapter position is the first visible position plus the child index, so the
                // tap reaches the right item even when the list is scrolled.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                pass(200);
                return;
            }
        }
        // Fails the test when no visible row shows the text.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theResultCardShowsPointsAndTheActionBarOwnRankAndPoints() throws Exception {
        MatchActivity match = open(event);
        // Before any points are earned, the action bar shows "-".
        assertTrue(shows(match, "-"));
        tab(match, 1);
        long right = server.publishQuestion(event, "Ko daje sledeći gol?", 60, TEAMS, POINTS);
        click(popupTiles(match).getChildAt(1));
        assertTrue(until(() -> server.answerOf(me, right) != null, 10000));
        // Answer 1 is correct here and the user chose tile 1. The result card shows +20 and one of
        // the two correct sounds plays.
        server.resolveQuestion(right, 1);
        assertTrue(shows(match, "+20"));
        assertTrue(until(() -> match.findViewById(R.id.event_question_popup_answers) == null, 10000));
        assertTrue(played("correct_1") || played("correct_2"));
        Device.screenshot(match, "target/match_result.png");
        // Closing the result card leaves the action bar showing the 20 points earned.
        click(match.findViewById(R.id.close_button));
        assertTrue(until(() -> "20".equals(text(match, R.id.indicator_points)), 10000));

        long wrong = server.publishQuestion(event, "Ko izvodi penal?", 60, TEAMS, POINTS);
        click(popupTiles(match).getChildAt(0));
        assertTrue(until(() -> server.answerOf(me, wrong) != null, 10000));
        // The user chose tile 0 but answer 1 is correct, so no +10 appears, the wrong sound plays
        // and the points stay at 20.
        server.resolveQuestion(wrong, 1);
        assertTrue(shows(match, "Ko izvodi penal?"));
        assertTrue(played("wrong"));
        assertTrue(texts(match).containsAll(List.of("Partizan", "Zvezda")));
        assertFalse(texts(match).contains("+10"));
        assertEquals("20", text(match, R.id.indicator_points));

        match.finish();
        // Reopening loads the rank and points from the server, so the fresh activity still shows
        // #1 and 20.
        MatchActivity again = open(event);
        assertTrue(until(() -> "#1".equals(text(again, R.id.indicator_rank)), 10000));
        assertEquals("20", text(again, R.id.indicator_points));
    }

    static String text(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        // Returns null when the view is missing; otherwise the view must be a TextView.
        return view == null ? null : ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void aJokerAnswersTheQuestionAndItsCountDrops() throws Exception {
        TerenApp.getApp().setInit(true);
        // The last argument is the joker count the popup later shows as "2". The ENGAGEMENT_ACTION
        // push below is what carries the new values to the app.
        server.setJokers(me, 0, 40, 2);
        deliverPushes("ENGAGEMENT_ACTION");
        MatchActivity match = open(event);
        tab(match, 1);
        long question = server.publishQuestion(event, "Ko daje sledeći gol?", 60, TEAMS, POINTS);
        popupTiles(match);
        android.widget.Button joker = (android.widget.Button) match.findViewById(R.id.event_question_popup_joker);
        assertEquals("2", joker.getText().toString());
        click(joker);
        // A joker answer is recorded on the server as "joker", and it uses up one joker: 2 becomes
        // 1.
        assertTrue(until(() -> "joker".equals(server.answerOf(me, question)), 10000));
        assertTrue(until(() -> TerenApp.getApp().getJokerStats().jokers == 1, 10000));
        tab(match, 0);
        assertShows(match, "Odgovorena", "Ko daje sledeći gol?");
        // The answered row in the list marks the question as answered with a joker.
        assertEquals(View.VISIBLE, match.findViewById(R.id.question_joker).getVisibility());

        // Resolving the question with answer 0 still awards the +10 to the joker answer.
        server.resolveQuestion(question, 0);
        assertShows(match, "+10");
    }

    @Test
    public void theJokerBadgeShowsTheCountAndItsPoints() throws Exception {
        TerenApp.getApp().setInit(true);
        // The badge is checked on a single-post screen, which shows the joker view as well.
        Intent intent = new Intent(TerenApp.getApp(), PostSingleActivity.class);
        intent.putExtra("post_token", server.createTopic("Tabela posle kola", null));
        Activity post = Device.launch(intent).get();
        pass(500);
        // The push carries a joker count of 3 and 40 points, which the badge reads back as its
        // number and its first slice's goal.
        server.setJokers(me, 0, 40, 3);
        deliverPushes("ENGAGEMENT_ACTION");
        mobi.eldaren.ui.JokerView badge = (mobi.eldaren.ui.JokerView) post.findViewById(R.id.joker_view);
        assertTrue(until(() -> "3".equals(text(post, R.id.jokersnumber)), 10000));
        assertEquals(View.VISIBLE, badge.getVisibility());
        com.echo.holographlibrary.PieGraph points = (com.echo.holographlibrary.PieGraph) badge.findViewById(R.id.pointsgraph);
        assertEquals(2, points.getSlices().size());
        assertEquals(40f, (float) org.robolectric.util.ReflectionHelpers.getField(points.getSlices().get(0), "goalValue"), 0.1f);

        // New points animate from the shown ones: the orange slice from 40, the dark one from 60.
        badge.setPoints(70);
        // The values are read right after setPoints, with no device time passed, so they still
        // hold the animation's starting values.
        assertEquals(40f, (float) org.robolectric.util.ReflectionHelpers.getField(points.getSlices().get(0), "value"), 0.1f);
        assertEquals(60f, (float) org.robolectric.util.ReflectionHelpers.getField(points.getSlices().get(1), "value"), 0.1f);
    }

    @Test
    public void aLongTimeQuizShowsItsProgress() throws Exception {
        // A LONG_TIME event is a quiz rather than a match: the header shows progress in place of a
        // score.
        long quiz = server.createEvent("Kviz sezone", "Superliga", "Onlajn", System.currentTimeMillis() - 600000, "LONG_TIME");
        long first = server.publishQuestion(quiz, "Prvo pitanje?", 600, TEAMS, POINTS);
        server.publishQuestion(quiz, "Drugo pitanje?", 600, TEAMS, POINTS);
        // One of two questions is resolved, so progress reads 50%.
        server.resolveQuestion(first, 0);
        MatchActivity match = open(quiz);
        assertShows(match, "50%");
        // The score view must not be visible for a quiz.
        assertEquals(View.GONE, match.findViewById(R.id.score).getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        server.publishQuestion(quiz, "Treće pitanje?", 600, TEAMS, POINTS);
        // A third question makes it one of three resolved, shown as 33%.
        assertShows(match, "33%");
    }

    /** The match opened on its ranking table, where the named user leads with 20 points. */
    MatchActivity rankingWith(long user, String name) throws Exception {
        // The other user answers 1 on a question resolved to 1, earning POINTS[1] = 20, so the
        // table has a leader before the match opens.
        long question = server.publishQuestion(event, "Ko daje sledeći gol?", 60, TEAMS, POINTS);
        server.answerAs(user, question, 1);
        server.resolveQuestion(question, 1);
        MatchActivity match = open(event);
        assertTrue(until(() -> match.getWindow().getDecorView().findViewById(R.id.indicator_rank) != null, 10000));
        // The rank indicator's parent is the clickable element in the action bar, and it opens the
        // ranking table.
        click((View) match.getWindow().getDecorView().findViewById(R.id.indicator_rank).getParent());
        assertShows(match, name, "20");
        // Lets the table's opening animation finish before the caller taps rows.
        pass(600);
        return match;
    }

    @Test
    public void theRankingTableOpensAUsersCardToFollowAndToTheProfile() throws Exception {
        long marko = server.createUser("Marko", "381651111111", true);
        MatchActivity match = rankingWith(marko, "Marko");
        Device.screenshot(match, "target/match_ranking.png");
        tapRow((ListView) match.findViewById(R.id.listView), "Marko");
        Dialog card = dialog("Marko");
        // The follow button stays disabled until the relationship has loaded; it then reads
        // "Prati", and after a successful follow it reads "Pratiš".
        android.widget.Button follow = (android.widget.Button) card.findViewById(R.id.followCheckBox);
        assertTrue(until(() -> follow.isEnabled() && "Prati".equals(follow.getText().toString()), 10000));
        click(follow);
        assertTrue(until(() -> server.follows(me, marko), 10000));
        assertTrue(until(() -> "Pratiš".equals(follow.getText().toString()), 10000));

        click(card.findViewById(R.id.profileButton));
        // Leaving a running match for the profile goes through the same leave confirmation as
        // back.
        Dialog confirm = dialog("Utakmica Partizan:Zvezda je u toku. Da li želiš da izađeš?");
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);
        Intent started = shadowOf(TerenApp.getApp()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        // The profile is opened with the user's id as a string extra "id".
        assertEquals(String.valueOf(marko), started.getStringExtra("id"));
        assertTrue(match.isFinishing());
    }

    @Test
    public void aUsersCardClosedBeforeItsRefusedRelationshipArrivesIsLeftQuietly() throws Exception {
        long marko = server.createUser("Marko", "381651111111", true);
        MatchActivity match = rankingWith(marko, "Marko");

        // With a bad token, the user card's request for the relationship fails.
        TerenApp.getApp().setToken("expired");
        ListView table = (ListView) match.findViewById(R.id.listView);
        // Every row showing the user's name is tapped, and the card is dismissed before any device
        // time passes.
        for (int i = 0; i < table.getChildCount(); i++) {
            if (Device.visibleTexts(table.getChildAt(i)).contains("Marko")) {
                table.performItemClick(table.getChildAt(i), table.getFirstVisiblePosition() + i, 0);
            }
        }
        // Runs the pending fragment transaction at once, so the card exists and can be found by
        // its tag.
        match.getSupportFragmentManager().executePendingTransactions(); // the card opens and asks for the relationship
        ((android.support.v4.app.DialogFragment) match.getSupportFragmentManager().findFragmentByTag("user_info_tag")).dismiss();
        match.getSupportFragmentManager().executePendingTransactions();
        // Lets the failed relationship response arrive after the card is gone; the test passes
        // only if that late response leaves the card closed.
        pass(1500);
        assertNull(match.getSupportFragmentManager().findFragmentByTag("user_info_tag"));
    }

    @Test
    public void theLiveBlogShowsCommentsAsTheyArriveAndAGoalPlaysItsSound() throws Exception {
        server.addBroadcast(event, "Počela je utakmica", 1, null, null);
        MatchActivity match = open(event);
        tab(match, 1);
        assertShows(match, "Počela je utakmica");
        // A broadcast typed "Goal" plays one of the goal sounds and shows its minute as "67'".
        server.addBroadcast(event, "Gol! Partizan vodi", 67, "Goal", null);
        assertShows(match, "Gol! Partizan vodi", "67'");
        assertTrue(played("goal_1") || played("goal_2"));
        // The live blog lists the newest comment first.
        assertTrue(texts(match).indexOf("Gol! Partizan vodi") < texts(match).indexOf("Počela je utakmica"));
        Device.screenshot(match, "target/match_liveblog.png");
    }

    /** The live blog's comments in list order. */
    static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<String>();
        // Header and footer views are skipped, so only comment items are cast and read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            texts.add(((mobi.eldaren.models.BroadcastComment) list.getItemAtPosition(i)).text);
        }
        return texts;
    }

    @Test
    public void aPullWhileTheLiveBlogsNextPageLoadsShowsTheNewestFirstOnce() throws Exception {
        List<String> newestFirst = new ArrayList<String>();
        // 25 comments fill more than the first page of 20. newestFirst becomes "Komentar 25" down
        // to "Komentar 1", the order the list must show.
        for (int i = 1; i <= 25; i++) {
            server.addBroadcast(event, "Komentar " + i, i, null, null);
            newestFirst.add(0, "Komentar " + i);
        }
        MatchActivity match = open(event);
        tab(match, 1);
        ListView list = (ListView) match.findViewById(R.id.tr_live_blog_list_view);
        // The first page holds 20 comments.
        assertTrue(until(() -> comments(list).size() == 20, 10000));

        for (int i = 0; i < 20; i++) list.scrollListBy(300); // near the end the next page is asked for
        // Scrolls back to the top, so the pull starts while the next page may still be loading.
        for (int i = 0; i < 20; i++) list.scrollListBy(-300);
        pull(match.findViewById(R.id.tr_pull_to_refresh_layout));
        pass(1500);
        List<String> shown = comments(list);
        // Whatever has loaded, the list must be an exact newest-first prefix, with no duplicate
        // and no older page placed ahead of newer comments.
        assertEquals(newestFirst.subList(0, shown.size()), shown);
        assertTrue(shown.size() >= 20);
    }

    @Test
    public void theWinnerIsToldSo() throws Exception {
        TerenApp.getApp().setInit(true);
        long question = server.publishQuestion(event, "Ko daje sledeći gol?", 60, TEAMS, POINTS);
        // The user answers correctly before the match opens, so they hold the only points when the
        // event finishes.
        server.answerAs(me, question, 1);
        MatchActivity match = open(event);
        server.resolveQuestion(question, 1);
        server.finishEvent(event);
        // The end dialog comes first; the EVENT_WINNER push then raises the winner dialog on top
        // of it.
        dialog("Utakmica je završena.");
        deliverPushes("EVENT_WINNER");
        Dialog winner = dialog("Pobednik si kviza na utakmici Partizan - Zvezda.");
        assertTrue(Device.visibleTexts(winner.getWindow().getDecorView()).contains("Čestitamo, Ana!"));
        Device.screenshot(match, "target/match_winner.png");
        click(winner.findViewById(R.id.close_winner));
        assertFalse(winner.isShowing());
    }

    @Test
    public void theWinnerToldWhileTheMatchIsInTheBackgroundSeesItOnReturn() throws Exception {
        TerenApp.getApp().setInit(true);
        long question = server.publishQuestion(event, "Ko daje sledeći gol?", 60, TEAMS, POINTS);
        server.answerAs(me, question, 1);
        Intent intent = new Intent(TerenApp.getApp(), MatchActivity.class);
        intent.putExtra("matchId", event);
        ActivityController<Activity> controller = Device.launch(intent);
        assertTrue(until(() -> server.socketListeners(server.eventToken(event)) > 0, 30000));
        // The match is paused, its state saved and then stopped, as when it goes to the
        // background, before the winner push arrives.
        controller.pause().saveInstanceState(new Bundle()).stop();
        server.resolveQuestion(question, 1);
        server.finishEvent(event);
        pass(500);
        deliverPushes("EVENT_WINNER");
        pass(500);
        // The winner dialog held back while stopped must appear once the activity is resumed.
        controller.start().resume();
        dialog("Pobednik si kviza na utakmici Partizan - Zvezda.");
    }

    @Test
    public void theWinnerNotificationOpensTheMatchWithTheWinnerDialog() throws Exception {
        TerenApp.getApp().setInit(true);
        Intent push = new Intent(TerenApp.getApp(), NotifyActivity.class);
        // An EVENT_WINNER notification opens the match and shows the winner dialog straight away.
        push.putExtra("action", "EVENT_WINNER");
        push.putExtra("target", String.valueOf(event));
        assertTrue(Device.onTop(Device.launch(push).get()) instanceof MatchActivity);
        dialog("Pobednik si kviza na utakmici Partizan - Zvezda.");
    }

    @Test
    public void thePrizeTabDescribesThePrizeAndOpensItsPage() throws Exception {
        server.setPrize(event, server.url() + "about", "Dres za najboljeg");
        MatchActivity match = open(event);
        tab(match, 0);
        assertShows(match, "Dres za najboljeg");
        click(match.findViewById(R.id.prize_button));
        Intent started = shadowOf(TerenApp.getApp()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        // The prize button starts WebviewActivity with the prize URL as the "url" extra.
        assertEquals(server.url() + "about", started.getStringExtra("url"));
        Activity page = Device.launch(started).get();
        assertShows(page, "Nagrada");
        // The launched page actually loads that URL in its WebView.
        assertEquals(server.url() + "about", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
