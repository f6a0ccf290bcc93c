/*
 * Drives the single-post screen end to end against a BackendServer seeded with three users, signed
 * in as the first. Each test sets up posts, comments, follows, ups or bans on the server, opens
 * the page through PostScreens and acts on its views. It then checks both what the screen shows
 * and what the server recorded. The server is static and shared by every test in the class, so
 * setUp has to reset it before creating anything.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.ui.MentionsTextView;

/** A post's page as a feed row or a notification opens it: the post, its comments, ups, options. */
@RunWith(AppRunner.class)
public class PostSingleTest {

    static final BackendServer server = BackendServer.start();
    long me, ivan, marko;

    @Before
    public void setUp() {
        // Reset comes first so that counts such as the 22 comments below start from nothing left
        // by an earlier test.
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        ivan = server.createUser("Ivan", "381641111111", true);
        marko = server.createUser("Marko", "381642222222", true);
        // The first user owns the session, which the delete-mine, mention and report checks depend
        // on.
        Device.signIn(me, "Ana");
    }

    /**
     * The tall-screen qualifier keeps enough of the page on screen for the first ten visible texts
     * asserted below.
     */
    @Test
    @Config(qualifiers = "h720dp")
    public void opensPostWithCommentsLoadsOlderAndOpensProfiles() {
        String token = server.createPost(ivan, "Ko gleda derbi?", null);
        // Odd-numbered comments come from the third user and even-numbered ones from the signed-in
        // user. So comment 1, tapped below, belongs to the third user.
        for (int i = 1; i <= 22; i++) server.addComment(i % 2 == 0 ? me : marko, token, "komentar " + i);
        PostSingleActivity page = PostScreens.open(token);
        // With 22 comments the header shows "0" ups and "22" comments, then the load-more row, and
        // the first comment shown is comment 3. Comments 1 and 2 are held back.
        assertEquals(List.of("Ivan", "pre nekoliko trenutaka", "Ko gleda derbi?", "0", "22", "Podeli",
                "Učitaj starije komentare", "Marko", "pre nekoliko trenutaka", "komentar 3"), PostScreens.texts(page).subList(0, 10));
        ListView list = (ListView) page.findViewById(R.id.commentsList);
        // Comments 3 to 22 are 20 items, so one of the 21 items is not a comment. After loading
        // the older two the count reaches 23 and the load-more row is gone.
        assertEquals(21, list.getCount());

        page.findViewById(R.id.loadMoreButton).performClick();
        assertTrue(Device.runUntil(() -> list.getCount() == 23, 10000));
        assertFalse(PostScreens.texts(page).contains("Učitaj starije komentare"));
        assertTrue(PostScreens.texts(page).contains("komentar 1"));

        // Both the header's author view and a comment's photo start a profile activity whose
        // string extra "id" is the user's numeric id.
        page.findViewById(R.id.authorView).performClick();
        assertEquals(Long.toString(ivan), shadowOf(page).getNextStartedActivity().getStringExtra("id"));
        PostScreens.rowWith(list, "komentar 1").findViewById(R.id.notification_user_profile_photo).performClick();
        assertEquals(Long.toString(marko), shadowOf(page).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void missingOrUnknownPostIsReported() {
        // With no post_token extra the page finishes at once and shows the not-found toast.
        Activity noToken = Device.launch(new Intent(TerenApp.getApp(), PostSingleActivity.class)).get();
        assertTrue(noToken.isFinishing());
        assertEquals("Objava nije pronađena.", ShadowToast.getTextOfLatestToast());

        // A token the server doesn't know still loads. The page then shows notFoundView, and
        // tapping that view finishes the page.
        Intent intent = new Intent(TerenApp.getApp(), PostSingleActivity.class).putExtra("post_token", "p-nema");
        Activity page = Device.launch(intent).get();
        assertTrue(Device.runUntil(() -> page.findViewById(R.id.notFoundView).isShown(), 10000));
        assertTrue(PostScreens.texts(page).contains("Objava nije pronađena."));
        page.findViewById(R.id.notFoundView).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPostIsShownWhenItsCommentsAreNotLoaded() throws Exception {
        // A promoted author's post opens with its text shown but its comment box hidden.
        server.setPromoted(ivan, true);
        PostSingleActivity promoted = PostScreens.open(server.createPost(ivan, "Nagradna igra", null));
        assertTrue(PostScreens.texts(promoted).contains("Nagradna igra"));
        assertFalse(promoted.findViewById(R.id.commentBox).isShown());

        Intent intent = new Intent(TerenApp.getApp(), PostSingleActivity.class).putExtra("post_token", server.createPost(marko, "Derbi", null));
        // The activity is taken only through create, so the post request can be answered before
        // the network drops.
        ActivityController<PostSingleActivity> controller = Robolectric.buildActivity(PostSingleActivity.class, intent).create();
        PostSingleActivity page = controller.get();
        long end = System.currentTimeMillis() + 10000;
        while (page.post == null && System.currentTimeMillis() < end) { // one task at a time: the next answers wait
            // An idle looper means the answer is still in flight, so the loop sleeps 10 ms instead
            // of spinning. Otherwise it runs exactly one task and checks page.post again.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        server.setOffline(true); // the network drops before the comments are asked for
        // Finishing the lifecycle now makes the comments request fail offline, yet the already
        // loaded post must still show.
        controller.start().postCreate(null).resume().visible();
        boolean shown = Device.runUntil(() -> page.findViewById(R.id.contentView).isShown(), 10000);
        // The server goes back online before the assertions, so a failing assertion can't leave
        // the shared server offline.
        server.setOffline(false);
        assertTrue(shown);
        assertTrue(PostScreens.texts(page).contains("Derbi"));
    }

    @Test
    public void writeCommentMentioningAFollowedUser() {
        server.follow(me, marko);
        String token = server.createPost(ivan, "Derbi", null);
        PostSingleActivity page = PostScreens.open(token, true);
        MentionsTextView input = page.commentInput;
        input.requestFocus();
        for (char c : "Bravo @mar".toCharArray()) {
            input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
            Device.settle(30);
        }
        // Only the followed user matches the typed prefix, so exactly one suggestion is expected.
        assertTrue(Device.runUntil(() -> page.mentionsAdapter.getCount() == 1, 10000));
        assertEquals("Marko", page.mentionsAdapter.getItem(0).name);
        input.performCompletion(); // the first suggestion is taken
        Device.settle(50);

        page.findViewById(R.id.sendCommentButton).performClick();
        assertTrue(Device.runUntil(() -> "1".equals(page.post_comments_bnt.getText().toString()), 10000));
        // The server stores the mention as a user tag holding the id, while the page shows the
        // plain @name. The mentioned user gets a push whose action is MENTION.
        assertEquals(List.of("Bravo [user id=\"" + marko + "\"]@Marko[/user]"), server.comments(token));
        assertEquals("MENTION", server.pushesFor(marko).get(0).data.get("action"));
        assertTrue(PostScreens.texts(page).contains("Bravo @Marko"));
        // A successful send empties the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void blankTooLongAndBannedCommentsAreRefused() {
        String token = server.createPost(ivan, "Derbi", null);
        PostSingleActivity page = PostScreens.open(token, true);
        MentionsTextView input = page.commentInput;
        View send = page.findViewById(R.id.sendCommentButton);
        // Text of only spaces is not sent: 200 ms later the server still has no comments.
        input.setText("   ");
        send.performClick();
        Device.settle(200);
        assertTrue(server.comments(token).isEmpty());

        // The input cuts the 600 characters to 500, and the counter reads 500/500.
        input.setText("x".repeat(600));
        Device.settle(50);
        assertEquals(500, input.getText().length());
        assertEquals("500/500", ((TextView) page.findViewById(R.id.charCountText)).getText().toString());

        // The banned user's send of the 500-character text brings up BAN_USER_DIALOG, and still no
        // comment is stored.
        server.setBanned(me, true);
        send.performClick();
        assertTrue(Device.runUntil(() -> page.getSupportFragmentManager().findFragmentByTag("BAN_USER_DIALOG") != null, 10000));
        DialogFragment ban = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("BAN_USER_DIALOG");
        assertTrue(Device.visibleTexts(ban.getDialog().getWindow().getDecorView()).contains("Zabranjeno ti je komentarisanje."));
        assertTrue(server.comments(token).isEmpty());
    }

    @Test
    public void commentOptionsDeleteMineAndReportOthers() {
        String token = server.createPost(ivan, "Derbi", null);
        server.addComment(me, token, "moj komentar");
        long rude = server.addComment(marko, token, "ružan komentar");
        PostSingleActivity page = PostScreens.open(token);
        ListView list = (ListView) page.findViewById(R.id.commentsList);
        // The options popup's content is a ListView whose items are plain strings, read through
        // items().
        ListView options = (ListView) page.commentOptions.getContentView();

        PostScreens.rowWith(list, "moj komentar").findViewById(R.id.comment_options_btn).performClick();
        // Own comments offer two options, and index 1 deletes.
        assertEquals(List.of("Prijavi", "Obriši"), items(options.getAdapter()));
        options.performItemClick(null, 1, 0);
        assertTrue(Device.runUntil(() -> "Komentar je obrisan.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(List.of("ružan komentar"), server.comments(token));
        assertNull(PostScreens.rowWith(list, "moj komentar"));

        PostScreens.rowWith(list, "ružan komentar").findViewById(R.id.comment_options_btn).performClick();
        // Another user's comment offers only the report option, at index 0.
        assertEquals(List.of("Prijavi"), items(options.getAdapter()));
        options.performItemClick(null, 0, 0);
        assertTrue(Device.runUntil(() -> "Komentar je prijavljen.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A report is recorded as reporter id, kind and comment id, so here it is the signed-in
        // user's id, " comment ", then the rude comment's id.
        assertEquals(List.of(me + " comment " + rude), server.reports());
    }

    /**
     * Casts every adapter item to String, so a non-string item throws ClassCastException.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) out.add((String) adapter.getItem(i));
        return out;
    }

    @Test
    public void upAndUnUpAndSeeWhoUpped() {
        String token = server.createPost(ivan, "Gol!", null);
        server.upPost(marko, token);
        PostSingleActivity page = PostScreens.open(token);
        Button up = page.post_favorites_btn;
        // Another user has already upped the post, so the count starts at 1.
        assertEquals("1", up.getText().toString());

        up.performClick();
        // Waiting for isEnabled as well as the count makes sure the request has finished before
        // the next tap.
        assertTrue(Device.runUntil(() -> "2".equals(up.getText().toString()) && up.isEnabled(), 10000));
        page.findViewById(R.id.likesButton).performClick();
        // The likes button opens UsersActivity, which must list both uppers.
        Activity uppers = Device.onTop(page);
        assertTrue(uppers instanceof UsersActivity);
        assertTrue(Device.runUntil(() -> PostScreens.texts(uppers).containsAll(List.of("Ana", "Marko")), 10000));

        up.performClick();
        // A second tap removes the signed-in user's up, bringing the count back to 1.
        assertTrue(Device.runUntil(() -> "1".equals(up.getText().toString()) && up.isEnabled(), 10000));
    }

    @Test
    public void deleteMyPostAndReportAnothers() {
        String mine = server.createPost(me, "Brišem ovo", null);
        PostSingleActivity page = PostScreens.open(mine);
        // Delete asks for confirmation first. The positive button of confirm_dialog_tag removes
        // the post and finishes the page.
        shadowOf(page).clickMenuItem(R.id.menu_delete);
        Device.settle(100);
        PostScreens.tapDialogButton(page, "confirm_dialog_tag", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Device.runUntil(page::isFinishing, 10000));
        assertTrue(server.postsOf(me).isEmpty());

        PostSingleActivity his = PostScreens.open(server.createPost(ivan, "Loša objava", null));
        // Reporting another user's post needs no confirmation and records a report that starts
        // with the reporter's id and " post ".
        shadowOf(his).clickMenuItem(R.id.menu_report);
        assertTrue(Device.runUntil(() -> "Hvala na prijavi.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(server.reports().get(0).startsWith(me + " post "));
    }
}
