/*
 * Drives push handling against a BackendServer, which records the pushes it sends each user.
 * deliverPushes replays the new ones as GCM receive broadcasts. The tests read the results from
 * the shadowed NotificationManager, from the activities on top, or from the server's record of the
 * app token. They cover registration refresh and loss, in-app handling of winner and joker pushes,
 * notifications for the other kinds while the app runs, and opening a target from a notification
 * when no screen is open.
 */
package mobi.eldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.support.v4.app.FragmentActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import host.AppRunner;
import host.Device;
import mobi.eldaren.activities.DirectMessageSingleActivity;
import mobi.eldaren.activities.HomeActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.activities.NotifyActivity;
import mobi.eldaren.activities.PostSingleActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.gcm.GCMHelper;

/** Pushes from the stand-in's outbox, handed over as GCM hands them to GCMIntentService, and the push registration. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * One server serves the whole class, and setUp resets its data so that tests do not see each
     * other's users or pushes.
     */
    static final BackendServer server = BackendServer.start();
    private long me, marko;
    /**
     * How many of the signed-in user's pushes were already handed to the app. deliverPushes and
     * home move it forward.
     */
    private int delivered;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641234568", true);
        // Only me is signed in on the device; marko exists so that pushes can name another user.
        Device.signIn(me, "Ana");
    }

    /** What GCM hands the app: a broadcast to its GCMBroadcastReceiver, which starts GCMIntentService. */
    static void gcm(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast only starts GCMIntentService, and running the started services makes the
        // push be handled here instead of waiting.
        Device.runStartedServices();
    }

    /** The pushes the stand-in sent the user since the last call. */
    private void deliverPushes() {
        List<Store.Push> pushes = server.pushesFor(me);
        // Example: with 5 pushes recorded and delivered at 3, pushes 3 and 4 are sent and
        // delivered becomes 5.
        for (Store.Push push : pushes.subList(delivered, pushes.size())) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            // Each data entry becomes an extra under its own key.
            push.data.forEach(intent::putExtra);
            gcm(intent);
        }
        delivered = pushes.size();
    }

    static List<Notification> notifications() {
        // Every notification that was posted and is still present. The tests below index it in
        // posting order.
        return shadowOf((NotificationManager) TerenApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static Intent target(Notification n) {
        // The Intent that the notification's PendingIntent would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private Activity home() {
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        // Gives the home screen time to start up before the push count is taken.
        Device.settle(1000);
        // Pushes the server sent before this point count as delivered, so only later ones reach
        // the app.
        delivered = server.pushesFor(me).size();
        return home;
    }

    private long playedMatch() {
        long e = server.createEvent("Partizan", "Vojvodina", "Stadion", System.currentTimeMillis(), "DEFAULT");
        // Two answers worth 30 and 0 points. Answering and resolving with answer 0 leaves me with
        // a correct 30-point answer before the match ends.
        long q = server.publishQuestion(e, "Ko daje prvi gol?", 60, new String[]{"Partizan", "Vojvodina"}, new int[]{30, 0});
        server.answerAs(me, q, 0);
        server.resolveQuestion(q, 0);
        return e;
    }

    @Test
    public void registrationIsSentRefreshedAndLost() {
        // Without a stored id the app must register again on launch.
        GCMHelper.clearRegistrationId(TerenApp.getApp());
        Activity[] top = {Device.launch(null).get()};
        // onTop is polled with the last activity it returned until the launch path reaches
        // HomeActivity.
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof HomeActivity, 10000));
        String first = GCMHelper.getRegistrationId(TerenApp.getApp());
        assertFalse(first.isEmpty());
        assertTrue(Device.runUntil(() -> first.equals(server.appToken(me)), 10000));

        // A registration broadcast with a new id must update the server, the stored id and the app
        // token.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "refreshed-id"));
        assertTrue(Device.runUntil(() -> "refreshed-id".equals(server.appToken(me)), 10000));
        assertTrue(Device.runUntil(() -> "refreshed-id".equals(GCMHelper.getRegistrationId(TerenApp.getApp())), 10000));
        assertEquals("refreshed-id", TerenApp.getApp().getAppToken());

        // An unregistered extra must clear the stored id and the app token.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "refreshed-id"));
        assertTrue(Device.runUntil(() -> GCMHelper.getRegistrationId(TerenApp.getApp()).isEmpty(), 10000));
        assertNull(TerenApp.getApp().getAppToken());
    }

    @Test
    public void aRefreshTheServerRefusesClearsTheRegistration() {
        // The server does not know this session token and refuses the new app token, and the app
        // then clears its registration instead of keeping the id.
        TerenApp.getApp().setToken("expired");
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "refused-id"));
        assertTrue(Device.runUntil(() -> GCMHelper.getRegistrationId(TerenApp.getApp()).isEmpty(), 10000));
        assertNull(TerenApp.getApp().getAppToken());
    }

    @Test
    public void whileTheAppRunsAWinnerShowsTheDialogAndJokersTheirBadge() throws Exception {
        long e = playedMatch();
        FragmentActivity home = (FragmentActivity) home();

        // The push for the finished event must show the winner dialog on the open home screen.
        server.finishEvent(e);
        deliverPushes();
        assertTrue(Device.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("winner_dialog") != null, 20000));
        // A short settle lets the dialog be drawn before its texts are read.
        Device.settle(200);
        DialogFragment winner = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("winner_dialog");
        assertTrue(Device.visibleTexts(winner.getDialog().getWindow().getDecorView()).contains("Pobednik si kviza na utakmici Partizan - Vojvodina."));
        winner.dismiss();

        // The last value, 3, is what the joker badge must show.
        server.setJokers(me, 100, 40, 3);
        deliverPushes();
        View badge = home.findViewById(R.id.joker_view);
        // Polled every 100 ms, since the badge changes only after the push is handled.
        assertTrue(Device.runUntil(() -> Device.visibleTexts(badge).contains("3"), 10000, Duration.ofMillis(100)));
        Device.screenshot(home, "target/push_jokers.png");
        // Neither push may post a notification while the app is open.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void whileTheAppRunsOtherPushesPostNotificationsToTheirScreens() throws Exception {
        long e = server.createEvent("Zvezda", "Radnički", "Marakana", System.currentTimeMillis(), "DEFAULT");
        home();

        // Five pushes: a room invite, the match start, a direct message, an update and a ban. Each
        // must become its own notification.
        server.sendPush(me, "CHAT_ROOM_JOINED", String.valueOf(e), "Marko te je pozvao u privatnu sobu");
        server.startEvent(e);
        server.sendPush(me, "DIRECT_MESSAGE", "c42", "Marko: Zdravo");
        server.sendPush(me, "APP_UPDATE", "market://details?id=mobi.eldaren", "Stigla je nova verzija");
        server.setBanned(me, true);
        deliverPushes();
        assertTrue(Device.runUntil(() -> notifications().size() == 5, 10000));

        List<String> texts = new ArrayList<>();
        for (Notification n : notifications()) texts.add(text(n));
        assertTrue(texts.toString(), texts.containsAll(List.of("Marko te je pozvao u privatnu sobu", "Marko: Zdravo",
                "Stigla je nova verzija", "Tvoj nalog je blokiran.")));
        for (Notification n : notifications()) {
            Intent target = target(n);
            // The invite and the start notification both open the match by matchId. The message
            // opens its conversation by token, and the update opens its store url.
            if (text(n).startsWith("Marko te")) assertEquals(e, target.getLongExtra("matchId", 0));
            if (text(n).startsWith("Marko:")) assertEquals("c42", target.getStringExtra("token"));
            if (text(n).startsWith("Stigla")) assertEquals("market://details?id=mobi.eldaren", target.getDataString());
            if (n.extras.getCharSequence(Notification.EXTRA_TITLE) != null) assertEquals("Eldaren", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        // The start notification is the one aimed at MatchActivity whose text is not the invite.
        Notification start = notifications().stream().filter(n -> target(n).getComponent() != null
                && MatchActivity.class.getName().equals(target(n).getComponent().getClassName()) && !text(n).startsWith("Marko")).findFirst().get();
        assertEquals(e, target(start).getLongExtra("matchId", 0));
    }

    @Test
    public void aPushWhileTheAppIsClosedOpensItsTargetThroughTheSplash() throws Exception {
        // No screen is launched in this test, so the push arrives while the app is closed.
        String post = server.createTopic("Derbi u subotu", null);
        server.sendPush(me, "POST", post, "Marko je objavio novu objavu");
        deliverPushes();
        assertTrue(Device.runUntil(() -> notifications().size() == 1, 10000));
        Notification n = notifications().get(0);
        assertEquals("Marko je objavio novu objavu", text(n));
        // The notification opens NotifyActivity, which forwards to the real target.
        assertEquals(NotifyActivity.class.getName(), target(n).getComponent().getClassName());

        n.contentIntent.send();
        Activity[] top = {Device.onTop(null)};
        // The chain of activities is followed until PostSingleActivity is on top with the post
        // token from the push.
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof PostSingleActivity, 15000));
        assertEquals(post, top[0].getIntent().getStringExtra("post_token"));
        Activity postPage = top[0];
        assertTrue(Device.runUntil(() -> Device.visibleTexts(postPage.getWindow().getDecorView()).contains("Derbi u subotu"), 10000));
        Device.screenshot(postPage, "target/push_post.png");

        server.sendPush(me, "FOLLOW", String.valueOf(marko), "Marko te sada prati");
        deliverPushes();
        assertTrue(Device.runUntil(() -> notifications().size() == 2, 10000));
        // Index 1 is the FOLLOW notification posted after the POST one. It opens marko's profile,
        // with the id passed as a string.
        notifications().get(1).contentIntent.send();
        Activity profile = Device.onTop(top[0]);
        assertTrue(profile instanceof ProfileActivity);
        assertEquals(String.valueOf(marko), profile.getIntent().getStringExtra("id"));
    }

    @Test
    public void aTapWithoutItsExtrasOnlyClosesTheTrampoline() {
        // The action is given without any of the extras its target needs.
        Activity notify = Device.launch(new Intent(TerenApp.getApp(), NotifyActivity.class).putExtra("action", "POST")).get();
        assertTrue(notify.isFinishing());
        // The trampoline finishes at once and starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
