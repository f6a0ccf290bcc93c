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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Store;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** The live match: MatchActivity opened as Home's strip and the MATCH push open it, driven over the stand-in's socket. */
@RunWith(AppRunner.class)
public class MatchActivityTest {

    static final BackendServer server = BackendServer.start();
    static final String[] TEAMS = {"Partizan", "Zvezda"};
    static final int[] POINTS = {10, 20};

    long me;
    long event;
    final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        Device.signIn(me, "Ana");
        event = server.createEvent("Partizan", "Zvezda", "Stadion JNA", System.currentTimeMillis() - 600000, "DEFAULT");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens the match as Home's strip does (extra "matchId") and waits until it follows the match's socket channel. */
    MatchActivity open(long eventId) {
        Intent intent = new Intent(TerenApp.getApp(), MatchActivity.class);
        intent.putExtra("matchId", eventId);
        MatchActivity match = (MatchActivity) Device.launch(intent).get();
        assertTrue(Device.runUntil(() -> server.socketListeners(server.eventToken(eventId)) > 0, 10000));
        Device.settle(300);
        return match;
    }

    static List<String> texts(Activity activity) {
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shows(Activity activity, String text) {
        return Device.runUntil(() -> texts(activity).contains(text), 10000);
    }

    static Dialog dialog(String text) {
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Device.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000));
        return ShadowDialog.getLatestDialog();
    }

    static void click(View view) {
        assertTrue(view.performClick());
        Device.settle(200);
    }

    static void tab(MatchActivity match, int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) match.findViewById(R.id.home_tabs)).getChildAt(0);
        click(tabs.getChildAt(index));
    }

    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.settle(200);
    }

    /** The answer tiles of the small popup (the joker tile last, when there is one). */
    static ViewGroup popupTiles(MatchActivity match) {
        assertTrue(Device.runUntil(() -> match.findViewById(R.id.event_question_popup_answers) != null, 10000));
        return (ViewGroup) match.findViewById(R.id.event_question_popup_answers);
    }

    /** Hands the user's pushes from the stand-in's outbox to the app, as GCM delivers them. */
    void deliverPushes(String action) {
        for (Store.Push push : server.pushesFor(me)) {
            if (!action.equals(push.data.get("action"))) continue;
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            for (Map.Entry<String, String> e : push.data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
            new GCMBroadcastReceiver().onReceive(TerenApp.getApp(), intent);
        }
        Device.runStartedServices();
        Device.settle(300);
    }

    boolean played(String raw) {
        DataSource source = DataSource.toDataSource(TerenApp.getApp(), android.net.Uri.parse("android.resource://mobi.eldaren/raw/" + raw));
        for (ShadowMediaPlayer p : players) if (source.equals(p.getDataSource())) return true;
        return false;
    }

    @Test
    public void openShowsTheHeaderMovesBetweenTabsAndAsksBeforeLeavingARunningMatch() throws Exception {
        server.setPrize(event, server.url() + "nagrada", "Dres za najboljeg");
        MatchActivity match = open(event);
        assertTrue(shows(match, "Stadion JNA"));
        List<String> texts = texts(match);
        assertTrue(texts.toString(), texts.containsAll(List.of("Partizan", "0:0", "Zvezda", "Nagrada", "Igraj", "Prenos", "Javno")));
        ViewPager pager = (ViewPager) match.findViewById(R.id.home_pager);
        assertEquals(1, pager.getCurrentItem());
        Device.screenshot(match, "target/match_header.png");

        tab(match, 2);
        assertEquals(2, pager.getCurrentItem());

        back(match);
        Dialog confirm = dialog("Utakmica Partizan:Zvezda je u toku. Da li želiš da izađeš?");
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(200);
        assertTrue(match.isFinishing());
    }
}
