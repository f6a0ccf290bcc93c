/*
 * Tests the chat inside an open match: the public tab, and private rooms shown as extra pager
 * tabs, with messages paged, refreshed and pushed over the server's socket. setUp resets the
 * shared server, creates two users, signs in the first and starts an event. openMatch launches
 * MatchActivity and keeps its controller, so closeMatch can tear it down after each test. Helpers
 * run the main looper with a moving clock (until, pass), find views by their text, and tap tabs
 * until the pager has settled. callAs makes requests as any given user, while the app uses the
 * same server as the signed-in user.
 */
package mobi.eldaren.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.gson.Gson;

import backend.BackendServer;
import backend.Store;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.adapters.MatchPagerAdapter;
import mobi.eldaren.adapters.UsersAutoCompleteAdapter;
import mobi.eldaren.models.Event;

/** The match chat: the public chat tab and private rooms, as a user reaches them from an open match. */
@RunWith(AppRunner.class)
public class MatchChatTest {

    /**
     * Static, so all tests share one server; setUp resets it first.
     */
    static final BackendServer server = BackendServer.start();
    /**
     * Ids set in setUp. eventToken is the server's token for the event; it keys the public chat,
     * its socket listeners and room creation.
     */
    long me, marko, eventId;
    ActivityController<?> opened;
    String eventToken;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641111111", true);
        Device.signIn(me, "Ana");
        // The event began a minute ago and is then started, so its chat is open when the match
        // opens.
        eventId = server.createEvent("Partizan", "Zvezda", "JNA", System.currentTimeMillis() - 60000, "DEFAULT");
        server.startEvent(eventId);
        eventToken = server.eventToken(eventId);
    }

    /** The match as a user opens it: MatchActivity with the "matchId" extra (startMatchActivity, a push). */
    <T> T openMatch(long eventId) {
        Intent intent = new Intent(TerenApp.getApp(), MatchActivity.class);
        intent.putExtra("matchId", eventId);
        // Kept so closeMatch can finish and destroy the activity after each test, even one that
        // failed.
        opened = Device.launch(intent);
        @SuppressWarnings("unchecked")
        T match = (T) opened.get();
        return match;
    }

    /** The match is closed after each test, so its chat pages stop listening to the app's local broadcasts. */
    @After
    public void closeMatch() {
        // Null when a test never opened a match, or closed it itself and cleared the field.
        if (opened != null) {
            opened.get().finish();
            // Finish first, then pause, stop and destroy in lifecycle order.
            opened.pause().stop().destroy();
        }
    }

    /** Runs the phone, its clock moving as time passes, until the condition holds (false after 10 s). */
    static boolean until(BooleanSupplier condition) {
        // Device time moves in steps of 20 ms, and the wait gives up after 10 s.
        return Device.runUntil(condition, 10000, Duration.ofMillis(20));
    }

    /** Lets the given time pass on the phone. */
    static void pass(long ms) {
        // The condition never holds, so runUntil always runs for the full time.
        Device.runUntil(() -> false, ms, Duration.ofMillis(20));
    }

    static List<String> texts(Activity activity) {
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shows(Dialog dialog, String text) {
        return until(() -> Device.visibleTexts(dialog.getWindow().getDecorView()).contains(text));
    }

    static boolean shows(Activity activity, String text) {
        boolean shown = until(() -> texts(activity).contains(text));
        // When the wait fails, the texts that were on screen are printed next to the missing one.
        if (!shown) System.out.println("NOT SHOWN " + text + " in " + texts(activity));
        return shown;
    }

    static View find(View root, String text) {
        // Depth-first search that returns the first shown TextView whose whole text equals the
        // given text. Button extends TextView, so buttons match too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (a button, a tab) once it is on screen. */
    static View tap(Activity activity, String text) {
        View[] view = {null};
        // Waits until such a view exists, keeping it in view[0]. The click must report that it was
        // handled, and 200 ms then pass for its effects.
        assertTrue(text, until(() -> (view[0] = find(activity.getWindow().getDecorView(), text)) != null));
        assertTrue(view[0].performClick());
        pass(200);
        return view[0];
    }

    /** Taps a tab (again, if tabs were added meanwhile) until the pager, drawn frame by frame, has slid to its page. */
    static void tab(Activity match, String title) {
        ViewPager pager = (ViewPager) match.findViewById(R.id.home_pager);
        View screen = match.getWindow().getDecorView();
        // A bitmap the size of the window; drawing into it each round runs the draw pass, which is
        // where ViewPager's scroller moves the slide forward.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(title, until(() -> {
            View tab = find(screen, title);
            if (tab == null) {
                return false;
            }
            // The tab's index among its siblings is taken as the page index.
            int index = ((ViewGroup) tab.getParent()).indexOfChild(tab);
            // Clicks only while the pager is elsewhere, so repeated rounds do not start the slide
            // again.
            if (pager.getCurrentItem() != index) {
                tab.performClick();
            }
            screen.draw(frame);
            View page = ((MatchPagerAdapter) pager.getAdapter()).getItem(index).getView();
            // Settled means: the current item is the tab's index, that fragment's view is attached
            // to the pager, no layout is pending, and the private mScroller has finished.
            boolean settled = pager.getCurrentItem() == index && page != null && page.getParent() == pager && !pager.isLayoutRequested()
                    && ((Scroller) ReflectionHelpers.getField(pager, "mScroller")).isFinished();
            if (settled) {
                pager.scrollTo(page.getLeft(), 0); // a slide that tabs added meanwhile cut short
            }
            return settled;
        }));
    }

    /** A finger flings the list back to its top. */
    static void scrollToTop(ListView list) {
        assertTrue(until(() -> {
            // Scrolls up one list height per round until the list cannot scroll up any more.
            list.scrollListBy(-list.getHeight());
            return !list.canScrollVertically(-1);
        }));
    }

    /** The pager page on screen. */
    static View currentPage(Activity match) {
        ViewPager pager = (ViewPager) match.findViewById(R.id.home_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page in view; null
            // mid-slide, when no edge lines up.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The pager page that shows the text. */
    static View pageOf(Activity match, String text) {
        View view = find(match.getWindow().getDecorView(), text);
        // Climbs from the matching view to the pager's direct child. The text must be on screen,
        // since find returns null otherwise.
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger pulls the list down inside the pull-to-refresh layout. */
    static void pull(View ptr) {
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then a move to the layout's full height and a lift there, in 200 ms.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, ptr.getHeight(), 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, ptr.getHeight(), 0));
    }

    /**
     * Types the text into the input and clicks send; the click must report that it was handled.
     */
    static void send(View page, int inputId, String text, int sendId) {
        ((EditText) page.findViewById(inputId)).setText(text);
        assertTrue(page.findViewById(sendId).performClick());
    }

    String postPublic(long userId, String text) {
        String json = server.callAs(userId, "POST", "chat/messages/public", "event", eventToken, "text", text);
        // When the reply starts with a quoted numeric id field, only that id comes back; any other
        // reply is returned whole.
        return json.replaceAll("^\\{\"id\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void publicChatPagesRefreshesPostsAndFollowsTheSocket() throws Exception {
        // Twenty-five messages, more than the first page of 20, so older ones must be paged in.
        for (int i = 1; i <= 25; i++) {
            postPublic(marko, "Poruka " + i);
        }
        Activity match = openMatch(eventId);
        // Before any tab is used, the chat must be listening on the event's socket exactly once.
        assertTrue(until(() -> server.socketListeners(eventToken) == 1));
        tab(match, "Javno");
        assertTrue(shows(match, "Poruka 25"));
        pass(1000);
        Device.screenshot(match, "target/public_chat.png");

        // A message posted through the server arrives over the socket, and deleting it on the
        // server removes it from the screen.
        String id = postPublic(marko, "Gol!");
        assertTrue(shows(match, "Gol!"));
        server.deletePublicChatMessage(id);
        assertTrue(until(() -> !texts(match).contains("Gol!")));

        View page = match.findViewById(R.id.content);
        send(page, R.id.message_input, "Zdravo svima", R.id.message_send);
        assertTrue(shows(match, "Zdravo svima"));
        // A sent message is shown and the input is cleared.
        assertEquals("", ((EditText) page.findViewById(R.id.message_input)).getText().toString());

        // the user scrolls down until the oldest message: the second page comes in on the way
        ListView list = (ListView) match.findViewById(R.id.messages_list);
        // Each round scrolls down one screen; the oldest message exists only after the second page
        // has been fetched.
        assertTrue(until(() -> {
            list.scrollListBy(list.getHeight());
            return texts(match).contains("Poruka 1");
        }));

        // a pull reloads the newest page: the older one is gone from the list
        scrollToTop(list);
        // The list's parent is the pull-to-refresh layout. A count of 22 is the header, 20
        // messages and the footer.
        pull((View) list.getParent());
        assertTrue(until(() -> list.getCount() == 22 && texts(match).contains("Zdravo svima"))); // header, 20 messages, footer

        // a pull that fails ends, so the next one reloads
        server.setOffline(true);
        pull((View) list.getParent());
        // A failed pull leaves only header and footer, 2 entries, and the page stays visible; the
        // next pull online loads 22 again.
        assertTrue(until(() -> list.getCount() == 2 && page.getVisibility() == View.VISIBLE));
        server.setOffline(false);
        pull((View) list.getParent());
        assertTrue(until(() -> list.getCount() == 22));
    }

    @Test
    public void publicChatRefusesAShortMessageAndABannedUser() {
        Activity match = openMatch(eventId);
        tab(match, "Javno");
        View page = match.findViewById(R.id.content);
        send(page, R.id.message_input, "a", R.id.message_send);
        pass(200);
        // A one-character message is refused with a toast.
        assertEquals("Poruka mora imati više od 1 znaka.", ShadowToast.getTextOfLatestToast());

        // With the user banned, a send makes the app show the dialog tagged BAN_USER_DIALOG with
        // the ban text.
        server.setChatBanned(me, true);
        send(page, R.id.message_input, "Zdravo", R.id.message_send);
        assertTrue(until(() -> ((FragmentActivity) match).getSupportFragmentManager().findFragmentByTag("BAN_USER_DIALOG") != null));
        assertTrue(shows(((DialogFragment) ((FragmentActivity) match).getSupportFragmentManager().findFragmentByTag("BAN_USER_DIALOG")).getDialog(),
                "Zabranjeno ti je pisanje u četu."));
    }

    /** Marko makes a room with the name and adds the users to it, as his app does; returns the room token. */
    String markosRoom(String name, long... users) {
        // The room token is cut out of the create reply with a regex over the whole reply; then
        // each user is added as a participant, acting as the room's creator.
        String token = server.callAs(marko, "POST", "chat/rooms", "event", eventToken, "name", name)
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        for (long user : users) {
            server.callAs(marko, "POST", "chat/rooms/" + token + "/participants", "user", String.valueOf(user));
        }
        return token;
    }

    static View dialogButton(int which) {
        // Waits for the newest dialog to be showing and returns one of its buttons; the cast needs
        // an AlertDialog.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    @Test
    public void roomsOfTheUserAreTabsToReadPagePostFollowAndLeave() throws Exception {
        // A room the other user made with the signed-in user in it must appear as a tab under its
        // name.
        String room = markosRoom("Ekipa", me);
        for (int i = 1; i <= 25; i++) {
            server.callAs(marko, "POST", "chat/messages/private", "room", room, "text", "Poruka " + i);
        }
        Activity match = openMatch(eventId);
        tab(match, "Ekipa");
        assertTrue(shows(match, "Poruka 25"));
        // The room's page listens on the room's socket once; two avatars stand for its two
        // participants.
        assertTrue(until(() -> server.socketListeners(room) == 1));
        View page = pageOf(match, "Poruka 25");
        ViewGroup avatars = (ViewGroup) page.findViewById(R.id.avatar_container);
        assertTrue(until(() -> avatars.getChildCount() == 2));
        Device.screenshot(match, "target/private_room.png");

        ListView list = (ListView) page.findViewById(R.id.chat_list);
        assertTrue(until(() -> {
            list.scrollListBy(list.getHeight());
            return texts(match).contains("Poruka 1");
        }));
        // Scrolls through both pages to the oldest message, then back to the top before sending.
        scrollToTop(list);

        send(page, R.id.message_input, "Stižem", R.id.send_button);
        assertTrue(shows(match, "Stižem"));
        server.callAs(marko, "POST", "chat/messages/private", "room", room, "text", "Gde si?");
        assertTrue(shows(match, "Gde si?"));

        // The creator leaves the room; the update must drop one avatar.
        server.callAs(marko, "DELETE", "chat/rooms/" + room + "/participants");
        assertTrue(until(() -> avatars.getChildCount() == 1));

        assertTrue(page.findViewById(R.id.chat_leave_button).performClick());
        // Leaving is confirmed in a dialog; the room's tab then disappears, and the server answers
        // 404 for the room.
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> !texts(match).contains("Ekipa")));
        assertEquals("{\"code\":404,\"message\":\"Soba ne postoji\"}", server.callAs(me, "GET", "chat/rooms/" + room + "/participants"));
    }

    @Test
    public void aRoomSomeoneAddsTheUserToOpensAsATab() {
        Activity match = openMatch(eventId);
        assertTrue(shows(match, "Javno"));
        TerenApp.getApp().setInit(true); // as the home screen leaves it, where the user opened the match
        markosRoom("Druga", me);
        // A receive intent built from the last push the server recorded for the user, with the
        // push data as extras, handed to the GCM receiver as if it had been delivered.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        List<Store.Push> pushes = server.pushesFor(me);
        for (java.util.Map.Entry<String, String> data : pushes.get(pushes.size() - 1).data.entrySet()) {
            push.putExtra(data.getKey(), data.getValue());
        }
        new GCMBroadcastReceiver().onReceive(match, push); // the push arrives
        assertTrue(shows(match, "Druga"));
        // The push also shows a toast naming the inviter and the match.
        assertTrue(until(() -> "Marko te je pozvao u privatnu sobu (Partizan - Zvezda)".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Opens the invite panel with the button and picks each friend, typing the terms of each slowly. */
    static void invite(Activity match, View button, String[]... friends) {
        assertTrue(button.performClick());
        // The invite panel's search field appears after the click.
        assertTrue(until(() -> match.findViewById(R.id.tr_user_search) != null));
        AutoCompleteTextView search = (AutoCompleteTextView) match.findViewById(R.id.tr_user_search);
        UsersAutoCompleteAdapter suggestions = (UsersAutoCompleteAdapter) search.getAdapter();
        InviteChatFragment invite = (InviteChatFragment) ((FragmentActivity) match).getSupportFragmentManager().findFragmentById(R.id.chat_invite_container);
        for (String[] terms : friends) {
            for (String term : terms) { // typed slowly: the suggestions follow the previous term
                search.setText(term);
                // Waits until the adapter's filter has run for exactly this term.
                assertTrue(until(() -> term.equals(String.valueOf(suggestions.getFilterConstraint()))));
            }
            // After a friend's last term, exactly one user must be filtered, with a name starting
            // with that term; item 0 is then picked through the field's click listener.
            assertTrue(until(() -> invite.filteredUsers != null && invite.filteredUsers.size() == 1
                    && invite.filteredUsers.get(0).name.startsWith(terms[terms.length - 1])));
            search.getOnItemClickListener().onItemClick(null, null, 0, 0); // the one suggestion tapped
        }
    }

    /** Creates the room the invite panel holds, under the name. */
    static void create(Activity match, String name) {
        // Taps the create button by its text, enters the name in the dialog's text field, and
        // confirms.
        tap(match, match.getString(R.string.invite_chat_create));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textField)).setText(name);
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aRoomAddedToAMatchOpenedWithItsEventOpensAsATab() {
        Intent intent = new Intent(TerenApp.getApp(), MatchActivity.class);
        // Here the match is opened with a whole Event object fetched from the server instead of an
        // id; a pushed room must still become a tab.
        intent.putExtra("event", new Gson().fromJson(server.callAs(me, "GET", "play/events/" + eventId), Event.class));
        opened = Device.launch(intent);
        Activity match = opened.get();
        assertTrue(shows(match, "Javno"));
        TerenApp.getApp().setInit(true);
        markosRoom("Druga", me);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        List<Store.Push> pushes = server.pushesFor(me);
        for (java.util.Map.Entry<String, String> data : pushes.get(pushes.size() - 1).data.entrySet()) {
            push.putExtra(data.getKey(), data.getValue());
        }
        new GCMBroadcastReceiver().onReceive(match, push);
        assertTrue(shows(match, "Druga"));
    }

    @Test
    public void aNamedRoomIsCreatedWithTheFriendsPicked() throws Exception {
        // Three users follow the signed-in user; only the first two are invited, and the third is
        // checked at the end to have no rooms.
        long jovana = server.createUser("Jovana", "381642222222", true);
        long petar = server.createUser("Petar", "381643333333", true);
        for (long friend : new long[]{marko, jovana, petar}) {
            server.callAs(friend, "POST", "users/follow", "userId", String.valueOf(me));
        }
        Activity match = openMatch(eventId);
        tab(match, "Privatno");
        View page = pageOf(match, match.getString(R.string.invite_users));

        // a room the server does not make: the page says so and offers the invite again
        invite(match, page.findViewById(R.id.invite_button), new String[]{"Ma", "Mar"});
        // After one pick the panel shows 1/20.
        assertTrue(shows(match, "1/20"));
        server.setOffline(true);
        create(match, "Ekipa");
        // An offline create shows the generic error toast; afterwards the invite button is back
        // and the progress bar is hidden.
        assertTrue(until(() -> match.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast())));
        server.setOffline(false);
        assertTrue(until(() -> page.findViewById(R.id.invite_button).isShown()));
        assertFalse(page.findViewById(R.id.progress_bar).isShown());

        invite(match, page.findViewById(R.id.invite_button), new String[]{"Ma", "Mar"}, new String[]{"Jo", "Jov"});
        assertTrue(shows(match, "2/20"));
        assertTrue(shows(match, "Jovana"));
        Device.screenshot(match, "target/invite.png");
        create(match, "Ekipa");

        // the phone's tasks run one by one: the room is set up once, when both invites are answered
        ListView chat = (ListView) page.findViewById(R.id.chat_list);
        ViewGroup avatars = (ViewGroup) page.findViewById(R.id.avatar_container);
        java.util.Set<Object> lists = new java.util.HashSet<>();
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        // Runs the looper one task at a time, sleeping 5 ms when idle, and records every adapter
        // the chat list gets. Once three avatars show, it goes on for one more second; in any case
        // it stops at 10 s.
        for (long end = System.currentTimeMillis() + 10000, quiet = Long.MAX_VALUE; System.currentTimeMillis() < Math.min(end, quiet); ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            if (chat.getAdapter() != null) {
                lists.add(chat.getAdapter());
            }
            if (avatars.getChildCount() == 3 && quiet == Long.MAX_VALUE) {
                quiet = System.currentTimeMillis() + 1000;
            }
        }
        assertEquals(3, avatars.getChildCount());
        // One distinct adapter means the room's list was set up only once.
        assertEquals(1, lists.size());
        assertTrue(shows(match, "Ekipa"));
        assertTrue(server.callAs(jovana, "GET", "chat/rooms", "event", eventToken).contains("\"name\":\"Ekipa\""));
        // The third follower was never invited, so the server lists no rooms for them.
        assertEquals("[]", server.callAs(petar, "GET", "chat/rooms", "event", eventToken));
    }

    @Test
    public void aSendRefusedAfterTheMatchIsClosedIsLeftAlone() {
        markosRoom("Ekipa", me);
        Activity match = openMatch(eventId);
        tab(match, "Ekipa");
        server.setChatBanned(me, true);
        // The send is refused because of the ban, and the match is closed before that reply is
        // handled.
        send(currentPage(match), R.id.message_input, "Stižem", R.id.send_button);
        closeMatch();
        // Cleared so closeMatch after the test does not close the match a second time.
        opened = null;
        pass(1000); // the refusal reaches a page that is gone
    }

    @Test
    public void moreFriendsAreInvitedIntoTheRoomTheyWerePickedFor() {
        long jovana = server.createUser("Jovana", "381642222222", true);
        server.callAs(jovana, "POST", "users/follow", "userId", String.valueOf(me));
        // The signed-in user's own room, the one the invite targets.
        server.callAs(me, "POST", "chat/rooms", "event", eventToken, "name", "Ekipa");
        markosRoom("Druga", me); // its page lies beside Ekipa's, so it is alive too
        Activity match = openMatch(eventId);
        tab(match, "Ekipa");
        assertTrue(shows(match, "Druga"));
        View page = currentPage(match);
        invite(match, page.findViewById(R.id.add_chat_user), new String[]{"Jo", "Jov"});
        // Confirms the invite with the same create button; no name dialog is expected here.
        tap(match, match.getString(R.string.invite_chat_create));

        assertTrue(until(() -> ((ViewGroup) page.findViewById(R.id.avatar_container)).getChildCount() == 2)); // Ana and Jovana
        assertTrue(server.callAs(jovana, "GET", "chat/rooms", "event", eventToken).contains("\"name\":\"Ekipa\""));
        // After half a second, the invite must still not have reached the neighbouring room.
        pass(500);
        assertFalse(server.callAs(jovana, "GET", "chat/rooms", "event", eventToken).contains("Druga"));
    }

    @Test
    public void aFullRoomTakesNoMoreInvites() {
        String room = server.callAs(me, "POST", "chat/rooms", "event", eventToken, "name", "Puna")
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // Nineteen more users join the owner, 20 in all; a twenty-first is refused with code 401.
        for (int i = 1; i < 20; i++) {
            long friend = server.createUser("Drug " + i, "3816430000" + (10 + i), true);
            server.callAs(me, "POST", "chat/rooms/" + room + "/participants", "user", String.valueOf(friend));
        }
        long late = server.createUser("Kasni", "381649999999", true);
        assertTrue(server.callAs(me, "POST", "chat/rooms/" + room + "/participants", "user", String.valueOf(late)).startsWith("{\"code\":401"));

        Activity match = openMatch(eventId);
        tab(match, "Puna");
        View page = currentPage(match);
        assertTrue(until(() -> ((ViewGroup) page.findViewById(R.id.avatar_container)).getChildCount() == 20));
        // On a full room the add button shows a toast saying the room is full.
        assertTrue(page.findViewById(R.id.add_chat_user).performClick());
        assertEquals("Soba je puna.", ShadowToast.getTextOfLatestToast());
    }
}
