/*
 * Exercises direct messaging end to end under Robolectric: the conversation list, picking a mutual
 * follower for a new message, paging a thread upward, send failures, and pushes. Every test resets
 * the class's server and starts with two mutually following users, signed in as the first. show
 * polls whatever activity is on top until a text appears, so it follows screens started along the
 * way. deliverPushes replays the server's recorded pushes for me as broadcasts, and it takes a
 * count of the pushes already handed over, so each test records that count before causing a new
 * one.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Direct messages: the conversation list, a new message, a thread, and a message arriving by push. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectMessagesTest {

    /**
     * The server is started once for the class and reset before each test.
     */
    static final BackendServer server = BackendServer.start();
    long me, marko;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641234568", true);
        // Messaging here needs mutual follows, so both directions are set up.
        server.follow(me, marko);
        server.follow(marko, me);
        Device.signIn(me, "Ana");
    }

    static List<String> texts(Activity activity) {
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Waits for the text, lets the screen's fades run out, and returns the activity then on top. */
    static Activity show(Activity from, String text) {
        // The array lets the lambda move to the newest top activity on each poll, so a text shown
        // on a screen started from `from` is still found.
        Activity[] top = {from};
        assertTrue(text, Device.runUntil(() -> texts(top[0] = Device.onTop(top[0])).contains(text), 10000));
        // Idling for a second lets the screen's fades finish before its texts are read or shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return top[0];
    }

    /** The launcher's start of a signed-in user, then the home menu's direct messages. */
    static Activity openConversations() {
        // A null intent launches the app as the launcher would, so a signed-in user is routed to
        // home.
        Activity[] top = {Device.launch(null).get()};
        // The routing can pass through other screens, so the top activity is polled until it is
        // HomeActivity.
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof HomeActivity, 10000));
        shadowOf(top[0]).clickMenuItem(R.id.action_direct_messages);
        return Device.onTop(top[0]);
    }

    /** The stand-in's pushes for the user, handed to the app as GCM hands them over. */
    void deliverPushes(int already) {
        List<Store.Push> pushes = server.pushesFor(me);
        // Only pushes from index `already` onward are sent, so one recorded earlier is not
        // delivered twice.
        for (Store.Push push : pushes.subList(already, pushes.size())) {
            // The intent carries the receive action that GCM broadcasts, with each data entry
            // copied in as a string extra.
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            push.data.forEach(intent::putExtra);
            TerenApp.getApp().sendBroadcast(intent);
        }
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) TerenApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void conversationsListOpensAThreadAndDeletesOne() throws Exception {
        // The third user is a mutual follower without a photo, while the second user gets one
        // below. This lets one recycled row show both avatar states.
        long jovan = server.createUser("Jovan", "381641234569", true);
        server.follow(me, jovan);
        server.follow(jovan, me);
        server.setProfilePhoto(marko, Files.readAllBytes(Paths.get("src/main/res/drawable/default_avatar.png")));
        server.sendDirectMessage(marko, me, "Zdravo Ana");
        // This message is sent last, so its conversation is expected at the top of the list.
        server.sendDirectMessage(jovan, me, "Vidimo se na utakmici");

        Activity list = show(openConversations(), "Zdravo Ana");
        assertTrue(list instanceof ConversationsActivity);
        // Conversations are listed newest first, each as name, relative time, and last message.
        assertEquals(List.of("Jovan", "pre nekoliko trenutaka", "Vidimo se na utakmici", "Marko", "pre nekoliko trenutaka", "Zdravo Ana"),
                texts(list).subList(0, 6));
        Device.screenshot(list, "target/conversations.png");

        // Jovan's row, without a photo, bound again to Marko's conversation shows Marko's photo.
        ListView listView = (ListView) list.findViewById(R.id.list);
        View row = ((ConversationsActivity) list).adapter.getView(0, null, listView);
        assertEquals(View.GONE, row.findViewById(R.id.conversation_avatar).getVisibility());
        ((ConversationsActivity) list).adapter.getView(1, row, listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.conversation_avatar).getVisibility());

        shadowOf(list).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In edit mode, child 0 is the newest conversation, the one just checked. Its delete
        // button removes it.
        listView.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertTrue(Device.runUntil(() -> !texts(list).contains("Jovan"), 10000));

        shadowOf(list).clickMenuItem(R.id.action_done);
        // With the top row deleted, position 0 is the second user's conversation.
        shadowOf(listView).performItemClick(0);
        Activity thread = show(list, "Zdravo Ana");
        assertTrue(thread instanceof DirectMessageSingleActivity);
        assertEquals("Marko", thread.getTitle().toString());
    }

    @Test
    public void newMessageGoesToAMutualFollowerPickedFromTheList() throws Exception {
        // This user follows back, while the third user is followed by me only. The picker shows
        // the mutual one and not the other.
        long mina = server.createUser("Mina", "381641234570", true);
        server.follow(me, mina);
        server.follow(mina, me);
        server.follow(me, server.createUser("Jovan", "381641234569", true));

        // ConversationsActivity is launched directly, since this test does not need the home
        // route.
        Activity list = Device.launch(new Intent(TerenApp.getApp(), ConversationsActivity.class)).get();
        shadowOf(list).clickMenuItem(R.id.action_new_dm);
        Activity invite = show(list, "Mina");
        assertTrue(invite instanceof DirectMessageSingleActivity);
        assertTrue(texts(invite).contains("Marko"));
        assertFalse(texts(invite).contains("Jovan"));
        Device.screenshot(invite, "target/dm_invite.png");

        EditText search = (EditText) invite.findViewById(R.id.tr_user_search);
        search.requestFocus();
        search.setText("Mi"); // cleared with the field's icon while its search is still in flight
        // The touch lands 2 px inside the field's right edge, where its clear icon sits.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, search.getWidth() - 2, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, search.getWidth() - 2, 5, 0));
        Device.settle(500);
        assertEquals("", search.getText().toString());
        assertFalse(invite.findViewById(R.id.tr_search_progress_view).isShown());
        // "M" matches both mutual followers, and narrowing to "Mi" has to drop the second user.
        search.setText("M");
        Device.settle(300);
        assertTrue(texts(invite).contains("Marko"));
        search.setText("Mi");
        assertTrue(Device.runUntil(() -> !texts(invite).contains("Marko"), 10000));

        // After the narrowing, row 0 is the only match left.
        shadowOf((ListView) invite.findViewById(R.id.tr_list_view)).performItemClick(0);
        Device.settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Picking the recipient turns the picker into their thread, titled with their name.
        assertEquals("Mina", invite.getTitle().toString());
        EditText input = (EditText) invite.findViewById(R.id.inputField);
        input.setText("Ćao Mina");
        server.setOffline(true); // a failed send is told and its text kept
        invite.findViewById(R.id.sendButton).performClick();
        // The send fails offline and reports a toast. Up to 20 seconds are allowed for the request
        // to fail.
        assertTrue(Device.runUntil(() -> invite.getString(R.string.send_error).equals(toast()), 20000));
        server.setOffline(false);
        assertEquals("Ćao Mina", input.getText().toString());
        invite.findViewById(R.id.sendButton).performClick();
        show(invite, "Ćao Mina");
        List<Store.Push> pushes = server.pushesFor(mina);
        // The recipient's newest push carries the sender's name, a colon, and the text.
        assertEquals("Ana: Ćao Mina", pushes.get(pushes.size() - 1).data.get("message"));
    }

    static Intent thread(String token) {
        // A thread is opened by the token that sendDirectMessage returns, with the action extra 2
        // passed as is.
        return new Intent(TerenApp.getApp(), DirectMessageSingleActivity.class).putExtra("action", 2).putExtra("token", token);
    }

    @Test
    public void threadLoadsOlderMessagesWhenScrolledUpAndSends() throws Exception {
        String token = null;
        for (int i = 1; i <= 45; i++) {
            // The 45 messages alternate between the two users, odd ones coming from the other
            // user. The token kept is that of the newest.
            token = server.sendDirectMessage(i % 2 == 1 ? marko : me, i % 2 == 1 ? me : marko, "Poruka " + i);
        }
        Activity thread = show(Device.launch(thread(token)).get(), "Poruka 45");
        ListView listView = (ListView) thread.findViewById(R.id.messageList);
        Device.settle(1000);
        assertTrue(texts(thread).contains("Poruka 45"));
        // The thread opens scrolled to its newest message at the bottom.
        assertEquals(listView.getCount() - 1, listView.getLastVisiblePosition());
        // Only a first page of 20 messages is loaded at the start.
        assertEquals(20, listView.getCount() - listView.getHeaderViewsCount());
        assertEquals("Marko", thread.getTitle().toString());

        assertTrue(Device.runUntil(() -> {
            // The selection is set back to the top on every poll, because each older page lands
            // above it. Pages of 20 + 20 + 5 reach the first message.
            listView.setSelection(0);
            return texts(thread).contains("Poruka 1");
        }, 10000));
        assertEquals(45, listView.getCount() - listView.getHeaderViewsCount());

        ((EditText) thread.findViewById(R.id.inputField)).setText("Vidimo se u osam");
        thread.findViewById(R.id.sendButton).performClick();
        show(thread, "Vidimo se u osam");
        Device.screenshot(thread, "target/dm_thread.png");
        List<Store.Push> pushes = server.pushesFor(marko);
        assertEquals("Ana: Vidimo se u osam", pushes.get(pushes.size() - 1).data.get("message"));
    }

    @Test
    public void emptyMessageIsRefusedAFailedOneKeptAndABannedSenderIsTold() {
        String token = server.sendDirectMessage(marko, me, "Zdravo Ana");
        Activity thread = show(Device.launch(thread(token)).get(), "Zdravo Ana");
        // The push count is taken now, so the end of the test can show that neither refused send
        // reached the other user.
        int pushes = server.pushesFor(marko).size();

        // An empty input is refused in the app itself, so the toast is already there without
        // waiting.
        thread.findViewById(R.id.sendButton).performClick();
        assertEquals(thread.getString(R.string.validation_message_length), toast());

        EditText input = (EditText) thread.findViewById(R.id.inputField);
        input.setText("Ima li koga");
        server.setOffline(true);
        thread.findViewById(R.id.sendButton).performClick();
        assertTrue(Device.runUntil(() -> thread.getString(R.string.send_error).equals(toast()), 20000));
        server.setOffline(false);
        assertEquals("Ima li koga", input.getText().toString());

        // A banned sender's attempt ends in the ban dialog instead of a send.
        server.setBanned(me, true);
        ((EditText) thread.findViewById(R.id.inputField)).setText("Ima li koga");
        thread.findViewById(R.id.sendButton).performClick();
        android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) thread).getSupportFragmentManager();
        assertTrue(Device.runUntil(() -> fm.findFragmentByTag("BAN_USER_DIALOG") != null, 10000));
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) fm.findFragmentByTag("BAN_USER_DIALOG")).getDialog();
        assertTrue(Device.visibleTexts(dialog.getWindow().getDecorView()).contains(thread.getString(R.string.ban_user_error)));
        // The offline send failed and the banned one was refused, so no new push went out.
        assertEquals(pushes, server.pushesFor(marko).size());
    }

    @Test
    public void directMessagePushNotifiesElsewhereAndReloadsTheOpenThread() throws Exception {
        server.sendDirectMessage(marko, me, "Zdravo Ana");
        Activity list = show(openConversations(), "Zdravo Ana");

        // Counting the pushes first makes deliverPushes hand over only the new message's push.
        int seen = server.pushesFor(me).size();
        server.sendDirectMessage(marko, me, "Jesi li tu?");
        deliverPushes(seen);
        // With only the conversation list open, the push becomes a system notification.
        assertTrue(Device.runUntil(() -> !notifications().isEmpty(), 10000));
        Notification notice = notifications().get(0);
        assertEquals("Eldaren", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Marko: Jesi li tu?", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing the notification's content intent opens the thread, which show then finds on top.
        notice.contentIntent.send();
        Activity thread = show(list, "Jesi li tu?");
        assertTrue(thread instanceof DirectMessageSingleActivity);

        seen = server.pushesFor(me).size();
        server.sendDirectMessage(marko, me, "Stižem za pet minuta");
        // With the thread now open, the push reloads it in place.
        deliverPushes(seen);
        show(thread, "Stižem za pet minuta");
        // A count still of one shows that the open thread's push added no notification.
        assertEquals(1, notifications().size());
    }

    @Test
    public void anOpenThreadRecreatedByARotationStillTakesArrivingMessages() {
        String token = server.sendDirectMessage(marko, me, "Zdravo Ana");
        // Home is launched first, so the app is running while the thread is shown.
        Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)); // the app is running, so pushes reach its screens
        ActivityController<Activity> controller = Device.launch(thread(token));
        show(controller.get(), "Zdravo Ana");
        // recreate destroys the activity and builds a new instance, as a rotation does.
        controller.recreate();
        // The controller now holds the new instance, and it is this one that must take the push.
        Activity thread = show(controller.get(), "Zdravo Ana");

        int seen = server.pushesFor(me).size();
        server.sendDirectMessage(marko, me, "Jesi li tu?");
        deliverPushes(seen);
        show(thread, "Jesi li tu?");
    }

    static void pull(Activity activity) {
        // The drag runs from 1 px below the top of the pull-to-refresh layout to 1 px above its
        // bottom.
        android.view.View layout = activity.findViewById(R.id.ptr_layout);
        float bottom = layout.getHeight() - 1;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 1, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, 50, bottom, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 50, bottom, 0));
    }

    @Test
    public void pullShowsANewConversationAndFailedLoadsAreReported() {
        server.sendDirectMessage(marko, me, "Zdravo Ana");
        Activity list = show(Device.launch(new Intent(TerenApp.getApp(), ConversationsActivity.class)).get(), "Zdravo Ana");
        long mina = server.createUser("Mina", "381641234570", true);
        server.follow(me, mina);
        server.follow(mina, me);
        server.sendDirectMessage(mina, me, "Ćao Ana");
        // The pull picks up the conversation that started after the list was loaded, keeping the
        // older one.
        pull(list);
        show(list, "Ćao Ana");
        assertTrue(texts(list).contains("Zdravo Ana"));

        server.setOffline(true);
        pull(list);
        // An offline refresh reports the generic error toast, with up to 20 seconds for the
        // request to fail.
        assertTrue(Device.runUntil(() -> list.getString(R.string.error_generic).equals(toast()), 20000));
        server.setOffline(false);

        // A session token the server does not know leads the next refresh to the forced-logout
        // dialog.
        TerenApp.getApp().setToken("istekla-sesija");
        pull(list);
        android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager();
        assertTrue(Device.runUntil(() -> fm.findFragmentByTag("force_logout_dialog") != null, 10000));
    }

    static String toast() {
        // The latest toast text, or null when no toast has been shown, so callers can compare with
        // equals without checking for null.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }
}
