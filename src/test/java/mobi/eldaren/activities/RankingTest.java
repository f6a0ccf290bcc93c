/*
 * Checks the ranking screen against a shared backend that is reset and seeded before every test
 * with three users, where the signed-in user follows only Bojan. The playedMatch helper builds
 * finished matches in which each listed user earns a chosen number of points. Each test launches
 * RankingActivity, polls the decor view's visible texts until the expected rows appear, and then
 * compares them in order. The tests also cover paging when the list is scrolled, the refresh menu
 * item, and the forced-logout dialog that follows a rejected token.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Ranking tables (RankingActivity): the global table and one per active competition, in sections me / friends / all. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {

    /**
     * Static, so one backend serves every test in the class; setUp resets it so no users or events
     * carry over between tests.
     */
    static final BackendServer server = BackendServer.start();
    private long me, bojan, ceca;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        bojan = server.createUser("Bojan", "381641234568", true);
        ceca = server.createUser("Ceca", "381641234569", true);
        // This single follow decides the PRIJATELJI section: Bojan is listed there and Ceca is
        // not.
        server.follow(me, bojan);
        Device.signIn(me, "Ana");
    }

    /** A match finished hoursAgo in which users[i] scored points[i]; returns the event id. */
    static long playedMatch(String host, String guest, int hoursAgo, long[] users, int[] points) {
        // The long literal makes the product long, so a large hoursAgo cannot overflow int
        // arithmetic; for example, 5 hours gives 18000000 ms before now.
        long e = server.createEvent(host, guest, "Stadion", System.currentTimeMillis() - hoursAgo * 3600000L, "DEFAULT");
        for (int i = 0; i < users.length; i++) {
            // Each user gets a separate question whose first answer is worth points[i]. Only
            // users[i] answers it, so that user alone collects those points.
            long q = server.publishQuestion(e, "Pitanje " + i, 60, new String[]{"Da", "Ne"}, new int[]{points[i], 0});
            server.answerAs(users[i], q, 0);
            server.resolveQuestion(q, 0);
        }
        server.finishEvent(e);
        return e;
    }

    static List<String> texts(Activity a) {
        return Device.visibleTexts(a.getWindow().getDecorView());
    }

    @Test
    public void globalAndCompetitionTablesShowMeFriendsAndAll() throws Exception {
        // Ana earns 30 here and 50 in the next match, for a global total of 80; Bojan has 40 and
        // Ceca 10. The competition counts only this first match, where Ana's 30 ranks below
        // Bojan's 40.
        long first = playedMatch("Partizan", "Vojvodina", 5, new long[]{me, bojan, ceca}, new int[]{30, 40, 10});
        playedMatch("Zvezda", "Čukarički", 3, new long[]{me}, new int[]{50});
        server.createCompetition("Superliga", "TOURNAMENT", true, first);

        Activity ranking = Device.launch(new Intent(TerenApp.getApp(), RankingActivity.class)).get();
        // Waits for the last section header, because the rows arrive asynchronously.
        assertTrue(Device.runUntil(() -> texts(ranking).contains("SVI - 3 igrača"), 10000));
        // Advances the main looper by one second so that delayed main-thread work finishes before
        // the screenshot and the exact comparison.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.screenshot(ranking, "target/ranking.png");
        // The first two texts are the pager's tab titles. Within friends, rank 2 is Bojan: Ana is
        // first with 80 and Bojan second with 40.
        assertEquals(List.of("Ukupno", "Superliga", "TI", "1", "Ana", "80", "PRIJATELJI", "2", "Bojan", "40",
                "SVI - 3 igrača", "1", "Ana", "80", "2", "Bojan", "40", "3", "Ceca", "10"), texts(ranking).subList(0, 20));

        ((ViewPager) ranking.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Only the competition table contains a 30, so its appearance shows that the second page
        // has loaded.
        assertTrue(Device.runUntil(() -> texts(ranking).contains("30"), 10000));
        Device.settle(500);
        // The list starts at index 2 to skip the two tab titles. In Superliga, Ana drops to 2 with
        // 30 and Bojan leads with 40.
        assertEquals(List.of("TI", "2", "Ana", "30", "PRIJATELJI", "1", "Bojan", "40", "SVI - 3 igrača"),
                texts(ranking).subList(2, 11));
    }

    @Test
    public void scrollingLoadsTheNextPageAndRefreshShowsNewPoints() {
        long[] users = new long[12];
        int[] points = new int[12];
        // Ana is user 0 with 100 points, and the eleven extra users follow with 99 down to 89,
        // giving a strict order of twelve.
        for (int i = 0; i < 12; i++) {
            users[i] = i == 0 ? me : server.createUser("Igrač " + i, "38164100000" + (10 + i), true);
            points[i] = 100 - i;
        }
        playedMatch("Partizan", "Vojvodina", 3, users, points);

        Activity ranking = Device.launch(new Intent(TerenApp.getApp(), RankingActivity.class)).get();
        ListView list = (ListView) ranking.findViewById(R.id.listView);
        // The first page holds ten ranked rows, plus one item before them and one after.
        assertTrue(Device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10 + 1, 10000));

        // Selecting the last item scrolls to the end of the list, which triggers the fetch of the
        // next page, bringing all twelve users in.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 1 + 12 + 1, 10000));

        // A fresh question worth 7 that Ana answers correctly raises her total from 100 to 107,
        // which only a refresh can show.
        long q = server.publishQuestion(server.createEvent("Zvezda", "Radnički", "Marakana", System.currentTimeMillis(), "DEFAULT"),
                "Pitanje", 60, new String[]{"Da", "Ne"}, new int[]{7, 0});
        server.answerAs(me, q, 0);
        server.resolveQuestion(q, 0);
        shadowOf(ranking).clickMenuItem(R.id.refresh_ranking);
        // Scrolls back to the top, where Ana's row sits as first place, so her new total is among
        // the visible texts.
        list.setSelection(0);
        assertTrue(Device.runUntil(() -> texts(ranking).contains("107"), 10000));
    }

    @Test
    public void aRejectedSessionEndsInTheLogoutNotice() {
        // A token the backend never issued should be rejected on the first ranking request, which
        // must open the forced-logout dialog.
        TerenApp.getApp().setToken("expired");
        FragmentActivity ranking = (FragmentActivity) Device.launch(new Intent(TerenApp.getApp(), RankingActivity.class)).get();
        assertTrue(Device.runUntil(() -> ranking.getSupportFragmentManager().findFragmentByTag("force_logout_dialog") != null, 10000));
    }
}
