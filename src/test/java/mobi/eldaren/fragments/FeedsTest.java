/*
 * Tests the home screen's tabs against the in-process backend: the timeline, trending and topic
 * feeds, and the activity list of notifications. Each test resets the server, creates a signed-in
 * user who follows one other user, opens HomeActivity through openHome and picks a page through
 * tab, which returns the fragment whose view is on screen. Screens the feeds ask for are never
 * run: started pops the next requested intent off the application's shadow. Each call therefore
 * consumes one intent, and checks must come in the same order as the taps. Network replies arrive
 * by settling the device for fixed times.
 */
package mobi.eldaren.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.HomeActivity;
import mobi.eldaren.adapters.PostsAdapter;
import mobi.eldaren.activities.PostSingleActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.activities.RegisterActivity;
import mobi.eldaren.activities.SearchActivity;
import mobi.eldaren.models.Post;
import mobi.eldaren.network.PublishPostService;

/** The home feeds: timeline and trending pages, refresh, newer posts on return, publish and delete. */
@RunWith(AppRunner.class)
public class FeedsTest {

    /**
     * Created per test instance; setUp still resets it before each test, so ids and posts come
     * only from the current test.
     */
    private final BackendServer server = BackendServer.start();
    private long me;
    private long marko;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641111111", true);
        // The signed-in user follows the second user, so that user's posts reach the timeline tab.
        server.act(me, "POST", "users/follow", "userId", "" + marko);
    }

    static ActivityController<Activity> openHome(long me) {
        Device.signIn(me, "Ana");
        ActivityController<Activity> home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class));
        // Gives the first feed requests 1.5 s to be answered before tests read any adapter.
        Device.settle(1500);
        return home;
    }

    /** The fragment on the home tab, shown. */
    static Fragment tab(Activity home, int position) {
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(position, false);
        Device.settle(1500);
        // Returns the first attached fragment whose view has a visible rectangle on screen,
        // skipping the navigation drawer, which also counts as visible. The position only moves
        // the pager, so what comes back depends on what is shown, not on the index.
        for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && f.getView().getGlobalVisibleRect(new android.graphics.Rect())
                    && !(f instanceof NavigationDrawerFragment)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    /** The next screen the app asked for (not started: other areas' screens need not run here). */
    static Intent started() {
        // Pops the next intent the app asked to start, so each call returns a different one; it is
        // null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static List<String> texts(PostsFragment feed) {
        List<String> texts = new ArrayList<String>();
        // The adapter's current list in order, reduced to post texts, so tests can compare order
        // with plain strings.
        for (Post post : feed.adapter.getList()) {
            texts.add(post.text);
        }
        return texts;
    }

    /** A finger scrolls the list to its end; the answers it asked for arrive. */
    static void scrollDown(ListView list) {
        // Thirty steps of 300 pixels, with 20 ms of looper time after each, carry the list to its
        // end so the next page is requested; the final settle lets that page's reply arrive.
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Device.settle(1500);
    }

    /** A finger pulls the list down from its top. */
    static void pull(View layout) {
        // One gesture sharing the down time t: down near the top at y=10, a move 390 pixels lower
        // 100 ms later, and the finger lifted there 200 ms after the start.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void timelinePagesRefreshesAndShowsNewerPostsOnReturn() {
        // Twelve posts by the followed user and one by a user nobody follows; the timeline's first
        // load must hold ten of them, newest first.
        for (int i = 1; i <= 12; i++) server.act(marko, "POST", "posts/create", "text", "Objava " + i);
        long petar = server.createUser("Petar", "381642222222", true);
        server.act(petar, "POST", "posts/create", "text", "Petrova objava");
        ActivityController<Activity> controller = openHome(me);
        Activity home = controller.get();

        PostsFragment timeline = (PostsFragment) tab(home, 0);
        assertEquals(10, timeline.adapter.getList().size());
        assertEquals("Objava 12", texts(timeline).get(0));
        assertTrue(Device.visibleTexts(timeline.getView()).containsAll(List.of("Marko", "Objava 12")));

        server.act(marko, "POST", "posts/create", "text", "Objava 13");
        // A pull after a new post replaces the list with the newest page, so the list stays at ten
        // with the new post on top.
        pull(timeline.getView().findViewById(R.id.ptr_layout));
        Device.settle(1500);
        assertEquals("Objava 13", texts(timeline).get(0));
        assertEquals(10, texts(timeline).size());

        // Paging continues from the refreshed list: 10 loaded plus the 3 older ones gives 13, with
        // the oldest at index 12. The unfollowed user's post never joins the timeline.
        scrollDown(timeline.listView);
        assertEquals(13, texts(timeline).size());
        assertEquals("Objava 1", texts(timeline).get(12));
        assertFalse(texts(timeline).contains("Petrova objava"));

        // Stops and restarts the activity with a post created in between; on return the newer post
        // must be on top without a pull.
        controller.pause().stop();
        server.act(marko, "POST", "posts/create", "text", "Objava 14");
        controller.restart().start().resume();
        Device.settle(1500);
        assertEquals("Objava 14", texts(timeline).get(0));

        // Trending, at position 2, is not limited to followed users, so the unfollowed post
        // appears right after the two newest.
        PostsFragment trending = (PostsFragment) tab(home, 2);
        assertEquals(List.of("Objava 14", "Objava 13", "Petrova objava"), texts(trending).subList(0, 3));
    }

    @Test
    public void feedsFollowPublishedAndDeletedPosts() {
        server.act(marko, "POST", "posts/create", "text", "Markova objava");
        Activity home = openHome(me).get();
        PostsFragment timeline = (PostsFragment) tab(home, 0);

        // The post is published through the service, not the feed; the timeline must pick it up by
        // itself within 5 s.
        home.startService(new Intent(home, PublishPostService.class).putExtra("text", "Moja nova objava"));
        assertTrue(Device.runUntil(() -> texts(timeline).contains("Moja nova objava"), 5000));
        Post mine = timeline.adapter.getList().get(0);
        assertEquals("Moja nova objava", mine.text);

        // A profile_updated local broadcast makes the feed replace its adapter. The list must keep
        // the same posts in the same order, and the rows the new adapter builds must still respond
        // to taps.
        PostsAdapter before = timeline.adapter;
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("mobi.eldaren.profile_updated"));
        Device.settle(200);
        assertNotSame(before, timeline.adapter);
        assertEquals(List.of("Moja nova objava", "Markova objava"), texts(timeline));
        firstRow(timeline).findViewById(R.id.toggle_post_button).performClick(); // the rebuilt rows still act
        assertTrue(Device.runUntil(() -> mine.upped, 5000));

        ((HomeActivity) home).doDeletePost(mine);
        assertTrue(Device.runUntil(() -> !texts(timeline).contains("Moja nova objava"), 5000));
        assertEquals(List.of("Markova objava"), texts(timeline));
    }

    /** The row on screen of the feed's first post. */
    static View firstRow(PostsFragment feed) {
        // Header views take the first child slots; subtracting the first visible position gives
        // the child index of adapter item 0, which must be on screen. Example: one header with the
        // list at position 0 gives child 1.
        return feed.listView.getChildAt(feed.listView.getHeaderViewsCount() - feed.listView.getFirstVisiblePosition());
    }

    @Test
    public void fromAFeedAPostIsUppedSharedAndOpened() {
        // An older post with only a photo, then a newer text post whose token is read from the
        // create reply; the text post is therefore item 0.
        server.createPost(marko, null, server.url() + "media/1.jpg");
        String token = JsonParser.parseString(server.act(marko, "POST", "posts/create", "text", "Gol!"))
                .getAsJsonObject().get("token").getAsString();
        Activity home = openHome(me).get();
        PostsFragment timeline = (PostsFragment) tab(home, 0);
        // The row of "Gol!" bound again to the older post, which has only a photo, shows no text.
        View row = timeline.adapter.getView(0, null, timeline.listView);
        // Binds the view built for item 0 again, to item 1; the text left over from item 0 must be
        // cleared.
        timeline.adapter.getView(1, row, timeline.listView);
        assertEquals("", ((TextView) row.findViewById(R.id.post_text_view)).getText().toString());
        TextView up = (TextView) firstRow(timeline).findViewById(R.id.toggle_post_button);
        assertEquals("0", up.getText().toString());

        // The up count goes from 0 to 1 and back, and after each tap the server reports the
        // matching upped state for the token. The row is looked up again after each settle because
        // rows may be rebuilt.
        up.performClick();
        Device.settle(1000);
        assertEquals("1", ((TextView) firstRow(timeline).findViewById(R.id.toggle_post_button)).getText().toString());
        assertTrue(server.act(me, "GET", "posts/" + token).contains("\"upped\":true"));
        firstRow(timeline).findViewById(R.id.toggle_post_button).performClick();
        Device.settle(1000);
        assertEquals("0", ((TextView) firstRow(timeline).findViewById(R.id.toggle_post_button)).getText().toString());
        assertTrue(server.act(me, "GET", "posts/" + token).contains("\"upped\":false"));

        firstRow(timeline).findViewById(R.id.share_post_button).performClick();
        // Share starts a chooser; the intent wrapped in its EXTRA_INTENT carries text containing
        // the post's p/ path with the token.
        Intent share = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("p/" + token));

        // An item click at the first adapter position (just after the headers) opens the
        // single-post screen with the post's token.
        timeline.listView.performItemClick(firstRow(timeline), timeline.listView.getHeaderViewsCount(), 0);
        Intent open = started();
        assertEquals(PostSingleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(token, open.getStringExtra("post_token"));

        // The author's name opens that user's profile, with the id passed as a string extra.
        firstRow(timeline).findViewById(R.id.post_username_text_view).performClick();
        Intent author = started();
        assertEquals(ProfileActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("" + marko, author.getStringExtra("id"));

        timeline.getView().findViewById(R.id.header_button).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Taps the button of the feed's first row while the network is down, until the reply ends its pending state. */
    void tapOffline(ListView list, int button) {
        // Offline mode is undone in finally, so a throw inside does not leave the rest of the test
        // offline.
        server.setOffline(true);
        try {
            View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
            row.findViewById(button).performClick();
            Device.settle(1500);
        } finally {
            server.setOffline(false);
        }
    }

    @Test
    public void aFailedUpOrUnupLeavesThePostAsItWasAndTappableAgain() {
        server.act(marko, "POST", "posts/create", "text", "Gol!");
        server.createTopic("Tema", null);
        Activity home = openHome(me).get();
        PostsFragment timeline = (PostsFragment) tab(home, 0);
        // A failed up must leave the button enabled with its count still 0, and a later tap online
        // must succeed.
        tapOffline(timeline.listView, R.id.toggle_post_button);
        TextView up = (TextView) firstRow(timeline).findViewById(R.id.toggle_post_button);
        assertTrue(up.isEnabled());
        assertEquals("0", up.getText().toString());
        up.performClick();
        assertTrue(Device.runUntil(() -> "1".equals(((TextView) firstRow(timeline).findViewById(R.id.toggle_post_button)).getText().toString()), 5000));
        // The same holds for an un-up after a successful up: the count stays at 1.
        tapOffline(timeline.listView, R.id.toggle_post_button);
        up = (TextView) firstRow(timeline).findViewById(R.id.toggle_post_button);
        assertTrue(up.isEnabled());
        assertEquals("1", up.getText().toString());

        // Topic rows use reply_avatar_button as their up control; a failed up leaves the topic's
        // upped flag false.
        TopicsFragment topics = (TopicsFragment) tab(home, 1);
        tapOffline(topics.listView, R.id.reply_avatar_button);
        View row = topics.listView.getChildAt(topics.listView.getHeaderViewsCount() - topics.listView.getFirstVisiblePosition());
        assertTrue(row.findViewById(R.id.reply_avatar_button).isEnabled());
        assertFalse(topics.adapter.getList().get(0).upped);
    }

    @Test
    public void aGuestWhoUpsAPostIsSentToRegister() {
        // A user with a null name whose cached role is set to ANONYMOUS; setUser stores the
        // changed user again.
        long guest = server.createUser(null, "381649999999", true);
        server.act(guest, "POST", "posts/create", "text", "Gost");
        Device.signIn(guest, "");
        TerenApp.getApp().getCurrentUser().role = "ANONYMOUS";
        TerenApp.getApp().setUser(TerenApp.getApp().getCurrentUser());
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        Device.settle(1500);
        // For this guest, position 0 is the trending feed, as its posts_url argument shows;
        // tapping up must ask for the register screen.
        PostsFragment trending = (PostsFragment) tab(home, 0);
        assertEquals("posts/trending", trending.getArguments().getString("posts_url"));
        firstRow(trending).findViewById(R.id.toggle_post_button).performClick();
        assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * The same as texts, for a topic feed's adapter.
     */
    static List<String> topics(TopicsFragment feed) {
        List<String> texts = new ArrayList<String>();
        for (Post post : feed.adapter.getList()) {
            texts.add(post.text);
        }
        return texts;
    }

    @Test
    public void topicsPageRefreshShowNewerOnReturnAndAreUppedSharedAndOpened() {
        // Topics repeat the timeline checks: a first page of 10, a pull that brings the newest,
        // paging to 13, and two topics made while stopped shown first on return.
        for (int i = 1; i <= 12; i++) server.createTopic("Tema " + i, null);
        ActivityController<Activity> controller = openHome(me);
        Activity home = controller.get();
        TopicsFragment topics = (TopicsFragment) tab(home, 1);
        assertEquals(10, topics(topics).size());
        assertEquals("Tema 12", topics(topics).get(0));
        assertTrue(Device.visibleTexts(topics.getView()).contains("Tema 12"));

        server.createTopic("Tema 13", null);
        pull(topics.getView().findViewById(R.id.ptr_layout));
        Device.settle(1500);
        assertEquals("Tema 13", topics(topics).get(0));
        scrollDown(topics.listView);
        assertEquals(13, topics(topics).size());
        assertEquals("Tema 1", topics(topics).get(12));

        controller.pause().stop();
        server.createTopic("Tema 14", null);
        server.createTopic("Tema 15", null);
        controller.restart().start().resume();
        Device.settle(1500);
        assertEquals(List.of("Tema 15", "Tema 14", "Tema 13"), topics(topics).subList(0, 3));

        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("mobi.eldaren.profile_updated")); // rows rebuilt
        // Back to the top so item 0's row exists; that row and its Post are used for up, share and
        // open below.
        topics.listView.setSelection(0);
        Device.settle(100);
        Post first = topics.adapter.getList().get(0);
        View row = topics.listView.getChildAt(topics.listView.getHeaderViewsCount() - topics.listView.getFirstVisiblePosition());
        row.findViewById(R.id.reply_avatar_button).performClick();
        Device.settle(1000);
        // The up is recorded on the server, and the same Post object in the adapter is marked
        // upped.
        assertTrue(server.act(me, "GET", "posts/" + first.token).contains("\"upped\":true"));
        assertTrue(first.upped);

        row.findViewById(R.id.share_button).performClick();
        Intent share = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("p/" + first.token));

        topics.listView.performItemClick(row, topics.listView.getHeaderViewsCount(), 0);
        Intent open = started();
        assertEquals(PostSingleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.token, open.getStringExtra("post_token"));
    }

    @Test
    public void activityShowsMyNotificationsAndOpensTheirTargets() throws Exception {
        // Builds the signed-in user's notifications: a follow, ups by one user on two of their
        // posts, and a comment by that same user. The user with the ups and comment gets a profile
        // photo, taken from the app's default avatar file.
        String token = JsonParser.parseString(server.act(me, "POST", "posts/create", "text", "Moja objava"))
                .getAsJsonObject().get("token").getAsString();
        String id = JsonParser.parseString(server.act(me, "GET", "posts/" + token)).getAsJsonObject().get("id").getAsString();
        long petar = server.createUser("Petar", "381642222222", true);
        server.setProfilePhoto(petar, Files.readAllBytes(Paths.get("src/main/res/drawable/default_avatar.png")));
        server.act(marko, "POST", "users/follow", "userId", "" + me);
        server.act(petar, "POST", "ups/create", "post", id);
        JsonObject second = JsonParser.parseString(server.act(me, "POST", "posts/create", "text", "Druga")).getAsJsonObject();
        String other = second.get("id").getAsString();
        server.act(petar, "POST", "ups/create", "post", other);
        server.act(petar, "POST", "comments/create", "post", id, "text", "Bravo");
        Activity home = openHome(me).get();
        ActivityFragment activity = (ActivityFragment) tab(home, 3);
        ListView list = (ListView) activity.getView().findViewById(R.id.list);
        List<String> texts = new ArrayList<String>();
        // Starts from child 1, skipping the first child, and collects the texts of each remaining
        // row in order.
        for (int i = 1; i < list.getChildCount(); i++) texts.addAll(Device.visibleTexts(list.getChildAt(i)));
        // Expected: the comment row first, then its relative time, then the two ups grouped into
        // one row.
        assertEquals(List.of("Petar\nje komentarisao tvoju objavu", "pre nekoliko trenutaka",
                "Petar\nje podržao tvoju objavu i još 1 objavu"), texts.subList(0, 3));

        // Petar's row, with his photo, bound again to Marko's news, who has none, shows the placeholder.
        ImageView avatar = (ImageView) list.getChildAt(1).findViewById(R.id.news_avatar_image_view);
        Drawable petars = avatar.getDrawable();
        // Binds row 1 again, to the last item, whose author has no photo; the drawable must
        // change, so a reused row does not keep the previous avatar.
        activity.adapter.getView(activity.adapter.getCount() - 1, list.getChildAt(1), list);
        assertNotSame(petars, avatar.getDrawable());

        // Tapping the grouped ups row expands it into two entries; the first opens the second post
        // created.
        list.getChildAt(2).findViewById(R.id.container_group).performClick();
        Device.settle(200);
        ViewGroup group = (ViewGroup) list.getChildAt(2).findViewById(R.id.container_collapsed);
        assertEquals(2, group.getChildCount());
        group.getChildAt(0).performClick();
        Intent post = started();
        assertEquals(PostSingleActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(second.get("token").getAsString(), post.getStringExtra("post_token"));

        // The follow notice is the oldest, so it sits at the end of the list; tapping it opens the
        // follower's profile.
        scrollDown(list);
        View follow = list.getChildAt(list.getChildCount() - 1);
        assertTrue(Device.visibleTexts(follow).contains("Marko\nte sada prati"));
        follow.findViewById(R.id.container_group).performClick();
        Intent profile = started();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + marko, profile.getStringExtra("id"));
    }
}
