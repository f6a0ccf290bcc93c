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
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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

    static final BackendServer server = BackendServer.start();
    long me, marko;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641234568", true);
        server.follow(me, marko);
        server.follow(marko, me);
        Device.signIn(me, "Ana");
    }

    static List<String> texts(Activity activity) {
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Waits for the text, lets the screen's fades run out, and returns the activity then on top. */
    static Activity show(Activity from, String text) {
        Activity[] top = {from};
        assertTrue(text, Device.runUntil(() -> texts(top[0] = Device.onTop(top[0])).contains(text), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return top[0];
    }

    /** The launcher's start of a signed-in user, then the home menu's direct messages. */
    static Activity openConversations() {
        Activity[] top = {Device.launch(null).get()};
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof HomeActivity, 10000));
        shadowOf(top[0]).clickMenuItem(R.id.action_direct_messages);
        return Device.onTop(top[0]);
    }

    /** The stand-in's pushes for the user, handed to the app as GCM hands them over. */
    void deliverPushes(int already) {
        List<Store.Push> pushes = server.pushesFor(me);
        for (Store.Push push : pushes.subList(already, pushes.size())) {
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
        long jovan = server.createUser("Jovan", "381641234569", true);
        server.follow(me, jovan);
        server.follow(jovan, me);
        server.sendDirectMessage(marko, me, "Zdravo Ana");
        server.sendDirectMessage(jovan, me, "Vidimo se na utakmici");

        Activity list = show(openConversations(), "Zdravo Ana");
        assertTrue(list instanceof ConversationsActivity);
        List<String> rows = texts(list);
        assertTrue(rows.indexOf("Jovan") < rows.indexOf("Vidimo se na utakmici"));
        assertTrue(rows.indexOf("Vidimo se na utakmici") < rows.indexOf("Marko"));
        assertTrue(rows.contains("pre nekoliko trenutaka"));
        Device.screenshot(list, "target/conversations.png");

        shadowOf(list).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView listView = (ListView) list.findViewById(R.id.list);
        listView.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertTrue(Device.runUntil(() -> !texts(list).contains("Jovan"), 10000));

        shadowOf(list).clickMenuItem(R.id.action_done);
        shadowOf(listView).performItemClick(0);
        Activity thread = show(list, "Zdravo Ana");
        assertTrue(thread instanceof DirectMessageSingleActivity);
        assertTrue(texts(thread).contains("Marko"));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }
}
