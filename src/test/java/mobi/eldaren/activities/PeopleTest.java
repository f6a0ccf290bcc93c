/*
 * Robolectric tests, run with native graphics, of the screens that list people: a profile's
 * following and followers tabs, the users who upped a post, and incoming follow requests. Each
 * test builds users and relations on a BackendServer, launches the screen with Device, waits with
 * Device.runUntil for the rows to load, then scrolls, pulls or taps and checks both the list and
 * the server. The profile lists are paged, 20 rows to a page, and tests count only real rows, with
 * headers and footers left out.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.UsersListFragment;

/** People lists: a profile's followers and following, a post's uppers, follow requests. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleTest {

    /**
     * Reset in setUp, so every test starts with an empty server.
     */
    private final BackendServer server = BackendServer.start();
    private long me;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        Device.signIn(me, "Ana");
    }

    private static List<String> texts(Activity a) {
        return Device.visibleTexts(a.getWindow().getDecorView());
    }

    /** The list of the users-list fragment shown in the profile's tab. */
    private static ListView usersList(Activity a, int action) {
        // The profile's tabs hold UsersListFragment instances. The "action" argument tells them
        // apart: 2 is the following list and 1 the followers list, as the tests use them.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof UsersListFragment && f.getArguments().getInt("action") == action)
                return (ListView) f.getView().findViewById(R.id.listView);
        // Returns null until the tab's fragment has been created, so callers check for null inside
        // their waits.
        return null;
    }

    private static int rows(ListView list) {
        // Leaves out header and footer views, such as a loading row, so only loaded users are
        // counted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A finger pulls the list down from its top. */
    private static void pull(View ptr) {
        long t = SystemClock.uptimeMillis();
        // Starts 1 pixel from the top and drags to the bottom edge, a long pull that triggers a
        // refresh.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, ptr.getHeight() - 1, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, ptr.getHeight() - 1, 0));
    }

    @Test
    public void followersPageOnScrollAndRefreshOnPull() throws Exception {
        // 23 followers make one full page of 20 and a second page of 3.
        for (int i = 1; i <= 23; i++) server.follow(server.createUser("Navijač " + i, "38160000" + (1000 + i), true), me);
        long marko = server.createUser("Marko", "381641234568", true);
        server.follow(me, marko);
        Activity p = Device.launch(new Intent(TerenApp.getApp(), ProfileActivity.class).putExtra("id", "me")).get();
        Device.settle(800);
        ViewPager tabs = (ViewPager) p.findViewById(R.id.main_pager);
        // Tab 2 shows the following list, where the single followed user is the only row.
        tabs.setCurrentItem(2, false);
        assertTrue(Device.runUntil(() -> usersList(p, 2) != null && rows(usersList(p, 2)) == 1, 5000));
        Device.screenshot(p, "target/profile_following.png");
        assertTrue(texts(p).toString(), texts(p).containsAll(List.of("Pratim (1)", "Marko")));

        tabs.setCurrentItem(3, false);
        assertTrue(Device.runUntil(() -> usersList(p, 1) != null && rows(usersList(p, 1)) == 20, 5000));
        ListView followers = usersList(p, 1);
        assertTrue(texts(p).contains("Navijač 23"));
        // Selecting the last row makes the list ask for the next page, bringing it to 23 rows.
        followers.setSelection(followers.getAdapter().getCount() - 1);
        assertTrue(Device.runUntil(() -> rows(followers) == 23, 5000));

        // A new follower appears only after a refresh. The pull reloads from the first page, so
        // the list drops back to 20 rows, with that follower among them.
        server.follow(marko, me);
        followers.setSelection(0);
        Device.settle(200);
        pull((View) followers.getParent());
        assertTrue(Device.runUntil(() -> rows(followers) == 20 && texts(p).contains("Marko"), 5000));
    }

    @Test
    public void aPullWhileTheNextPageLoadsStartsAgainFromTheFirstPage() throws Exception {
        for (int i = 1; i <= 23; i++) server.follow(server.createUser("Navijač " + i, "38160000" + (1000 + i), true), me);
        Activity p = Device.launch(new Intent(TerenApp.getApp(), ProfileActivity.class).putExtra("id", "me")).get();
        Device.settle(800);
        ((ViewPager) p.findViewById(R.id.main_pager)).setCurrentItem(3, false);
        assertTrue(Device.runUntil(() -> usersList(p, 1) != null && rows(usersList(p, 1)) == 20, 5000));
        ListView followers = usersList(p, 1);
        // The first real row, past any header, is remembered for comparison after the pull.
        Object first = followers.getItemAtPosition(followers.getHeaderViewsCount());

        // Scrolling near the end asks for page two; scrolling back up lets the pull start while
        // that page may still be loading.
        for (int i = 0; i < 20; i++) followers.scrollListBy(300); // near the end the next page is asked for
        for (int i = 0; i < 20; i++) followers.scrollListBy(-300);
        pull((View) followers.getParent());
        Device.settle(1500);
        assertTrue(rows(followers) >= 20);
        // After the pull the list must start again from the first page, with the same first user
        // as before.
        assertEquals(((mobi.eldaren.models.User) first).id, ((mobi.eldaren.models.User) followers.getItemAtPosition(followers.getHeaderViewsCount())).id);
    }

    @Test
    public void uppersOfAPost() throws Exception {
        String post = server.createPost(me, "Gol!", null);
        server.upPost(server.createUser("Marko", "381641234568", true), post);
        server.upPost(server.createUser("Jelena", "381641234569", true), post);
        // The screen is opened with the post's id taken from the server and lists both users who
        // upped it.
        Activity ups = Device.launch(new Intent(TerenApp.getApp(), UsersActivity.class).putExtra("postId", server.postId(post))).get();
        assertTrue(Device.runUntil(() -> texts(ups).containsAll(List.of("Korisnici", "Jelena", "Marko")), 5000));
        Device.screenshot(ups, "target/uppers.png");
    }

    @Test
    public void followRequestsAcceptOneDenyOne() throws Exception {
        // Rebuilds the signed-in user with a different third argument to createUser. Following
        // them is then a request: the server answers 202, not an immediate follow.
        server.reset();
        me = server.createUser("Ana", "381641234567", false);
        Device.signIn(me, "Ana");
        long marko = server.createUser("Marko", "381641234568", true);
        long jelena = server.createUser("Jelena", "381641234569", true);
        assertEquals(202, server.requestFollow(marko, me));
        assertEquals(202, server.requestFollow(jelena, me));
        Activity requests = Device.launch(new Intent(TerenApp.getApp(), FollowRequestsActivity.class)).get();
        assertTrue(Device.runUntil(() -> texts(requests).containsAll(List.of("Jelena", "Marko")), 5000));
        Device.screenshot(requests, "target/follow_requests.png");
        ListView list = (ListView) requests.findViewById(R.id.followRequestList);

        // Child 1 is the requester accepted here; the accept makes the server record them as
        // following.
        list.getChildAt(1).findViewById(R.id.follow_request_item_accept).performClick();
        assertTrue(Device.runUntil(() -> !texts(requests).contains("Marko"), 5000));
        assertTrue((Boolean) server.relationship(marko, me).get("following"));

        // Once the accepted row has gone, the remaining requester is child 0; denying clears their
        // pending flag.
        list.getChildAt(0).findViewById(R.id.follow_request_item_deny).performClick();
        assertTrue(Device.runUntil(() -> !texts(requests).contains("Jelena"), 5000));
        assertFalse((Boolean) server.relationship(jelena, me).get("followedPending"));
    }
}
