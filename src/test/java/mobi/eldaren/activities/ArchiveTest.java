/*
 * Drives the profile screen's archive tab under Robolectric against the backend shared with
 * RankingTest, which setUp resets and seeds with two users before every test. The helpers open the
 * profile's pager on its second page and find the list inside the ArchiveFragment. They then tap
 * rows by index, shifted past the list's headers, and follow the row's option dialog to the share
 * chooser. The tests cover paging on scroll, a pull that races a page load, the table option
 * versus another user's direct open, events missing a team, and a failed refresh. Each test seeds
 * its events before opening the profile, so the first page load already contains them.
 */
package mobi.eldaren.activities;

import static mobi.eldaren.activities.RankingTest.playedMatch;
import static mobi.eldaren.activities.RankingTest.server;
import static mobi.eldaren.activities.RankingTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.ArchiveFragment;
import mobi.eldaren.models.Archive;

/** A user's archive of past events on the profile's "Istorija" tab, its share dialog and the past tables (RankingSingleActivity). */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveTest {

    /**
     * me is the signed-in user. The other user is followed by me in setUp, which is why the
     * friends section of the table test lists that user.
     */
    private long me, bojan;

    @Before
    public void setUp() {
        // The server is a static field shared with RankingTest, so it is reset first. Otherwise
        // users and events from earlier tests would change counts such as the 1 + 20 + 1 asserted
        // below.
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        bojan = server.createUser("Bojan", "381641234568", true);
        server.follow(me, bojan);
        // Signing in must happen before any profile is launched, so that the profile's requests
        // run under this session.
        Device.signIn(me, "Ana");
    }

    /** The profile of the user, on its archive tab; returns the archive list once its first page is shown. */
    private static ListView openArchive(Activity profile) {
        ViewPager pager = (ViewPager) profile.findViewById(R.id.main_pager);
        // The pager is polled until it has at least two pages, because page index 1 must exist
        // before it can be selected.
        assertTrue(Device.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1, 10000));
        // Passing false skips the page-change animation, so the archive page attaches without
        // frames having to be run.
        pager.setCurrentItem(1, false);
        // A one-element array lets the polling lambda store the list it finds, because lambdas can
        // capture only effectively final locals.
        ListView[] list = {null};
        assertTrue(Device.runUntil(() -> {
            // The fragments are searched again on every poll, because the ArchiveFragment's view
            // may only be created some time after the page switch.
            for (Fragment f : ((FragmentActivity) profile).getSupportFragmentManager().getFragments())
                if (f instanceof ArchiveFragment && f.getView() != null) list[0] = (ListView) f.getView().findViewById(R.id.archive_list);
            // More than two adapter entries means that, beyond the one header and one footer that
            // the paging test counts, at least one row has loaded.
            return list[0] != null && list[0].getAdapter().getCount() > 2;
        }, 10000));
        return list[0];
    }

    private static void tapRow(ListView list, int row) {
        // Rows are counted without headers, but adapter positions include them. For example, row 0
        // behind one header is position 1.
        int position = list.getHeaderViewsCount() + row;
        // The row view is built fresh with a null convertView, so the click also works for a row
        // that is not currently on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** A finished quiz (LONG_TIME) in which I answered one question right. */
    private long playedQuiz(String host, String guest, int hoursAgo) {
        // The start time is hoursAgo hours back, at 3600000 ms per hour. The L suffix makes the
        // product a long, so 600 hours (2,160,000,000 ms) does not overflow int.
        long e = server.createEvent(host, guest, "Stadion", System.currentTimeMillis() - hoursAgo * 3600000L, "LONG_TIME");
        long q = server.publishQuestion(e, "Pitanje", 60, new String[]{"Da", "Ne"}, new int[]{20, 0});
        // The user answers with index 0 and the question is then resolved with index 0. The answer
        // therefore matches, and finishing the event afterwards makes it a past entry.
        server.answerAs(me, q, 0);
        server.resolveQuestion(q, 0);
        server.finishEvent(e);
        return e;
    }

    private static Activity profileOf(long userId) {
        // The profile is addressed by the user's id, passed as a String extra.
        return Device.launch(new Intent(TerenApp.getApp(), ProfileActivity.class).putExtra("id", String.valueOf(userId))).get();
    }

    @Test
    public void ownArchivePagesByScrollingAndSharesAResult() throws Exception {
        long first = playedMatch("Partizan", "Vojvodina", 30, new long[]{bojan, me}, new int[]{40, 30});
        // Wrapping the first event in a competition gives the archive a row named "Kup".
        server.createCompetition("Kup", "TOURNAMENT", false, first);
        // These twenty matches are older than the first (40 + i hours ago), so they sort below it.
        // With the competition and its event taking a row each, there are 22 rows, two more than a
        // page.
        for (int i = 0; i < 20; i++) playedMatch("Tim " + i, "Gost " + i, 40 + i, new long[]{me}, new int[]{5});

        Activity profile = profileOf(me);
        ListView list = openArchive(profile);
        // The main looper is idled for a second so that fades finish before the screenshot and the
        // text scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.screenshot(profile, "target/archive.png");
        List<String> shown = texts(profile);
        assertTrue(shown.toString(), shown.containsAll(List.of("Kup", "#2", "30", "Partizan", "Vojvodina")));
        // The expected count is one header, a first page of 20 rows, and one footer.
        assertEquals(1 + 20 + 1, list.getAdapter().getCount());

        // Selecting the last position brings the footer into view, which asks for the next page.
        // The wait ends once the remaining two rows make 1 + 22 + 1.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 1 + 22 + 1, 10000));

        Intent send = shareRow(profile, list, 0);
        assertEquals("Osvojio sam 2. mesto u kvizu utakmice Partizan-Vojvodina!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Moj rezultat", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Taps a row of the own archive, picks "Podeli rezultat" in its dialog and returns the text sent to the chooser. */
    private static Intent shareRow(Activity profile, ListView list, int row) {
        tapRow(list, row);
        // The short settle lets the option dialog's fragment attach before it is looked up.
        Device.settle(200);
        // The dialog is a child fragment of a top-level fragment, so each child manager is
        // searched by the tag. If it is absent, get() throws and the test fails.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).filter(f -> "archive_option".equals(f.getTag()))
                .findFirst().get();
        // The option order matters to the callers: index 0 opens the table and index 1 shares.
        assertEquals(List.of("Prikaži tabelu", "Podeli rezultat"), Device.visibleTexts(dialog.getDialog().getWindow().getDecorView()));
        ListView options = (ListView) dialog.getDialog().findViewById(R.id.listView);
        options.performItemClick(options.getChildAt(1), 1, 0);

        // getNextStartedActivity removes the intent it returns, so each call sees the next one
        // that was started.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The rows' names in list order: a competition's name or the event's host. */
    private static List<String> names(ListView list) {
        List<String> names = new java.util.ArrayList<String>();
        // The loop runs from the first position after the headers up to the footers, so only
        // Archive items are cast.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Archive a = (Archive) list.getItemAtPosition(i);
            // A competition's name takes precedence over the host of its event.
            names.add(a.competition != null ? a.competition.name : a.event.host.name);
        }
        return names;
    }

    @Test
    public void aPullWhileTheNextPageLoadsShowsTheFirstPageAgainInOrder() throws Exception {
        // Twenty-two matches make a first page of 20 plus a second page.
        for (int i = 0; i < 22; i++) playedMatch("Tim " + i, "Gost " + i, 40 + i, new long[]{me}, new int[]{5});
        ListView list = openArchive(profileOf(me));
        List<String> firstPage = names(list);
        assertEquals(20, firstPage.size());

        // Scrolling down and back up, then pulling, starts a refresh while the next-page request
        // may still be running.
        for (int i = 0; i < 20; i++) list.scrollListBy(300); // near the end the next page is asked for
        for (int i = 0; i < 20; i++) list.scrollListBy(-300);
        // The list's parent is the pull-to-refresh layout that receives the drag.
        MatchActivityTest.pull((View) list.getParent());
        Device.settle(1500);
        List<String> shown = names(list);
        // Math.min keeps subList within bounds when fewer than 20 rows are shown, so a short list
        // fails on the comparison rather than throwing.
        assertEquals(shown.toString(), firstPage, shown.subList(0, Math.min(20, shown.size())));
        // Every host name is distinct, so a duplicate means a page was added twice.
        assertEquals(shown.size(), new java.util.HashSet<String>(shown).size());
    }

    @Test
    public void ownRowOpensItsTableAndAnotherUsersRowOpensItDirectly() throws Exception {
        long first = playedMatch("Partizan", "Vojvodina", 30, new long[]{bojan, me}, new int[]{40, 30});
        server.createCompetition("Kup", "TOURNAMENT", false, first);

        Activity profile = profileOf(me);
        ListView list = openArchive(profile);
        // Tapping a row of the own archive opens the option dialog instead of the table.
        tapRow(list, 0);
        Device.settle(200);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).filter(f -> "archive_option".equals(f.getTag()))
                .findFirst().get();
        ListView options = (ListView) dialog.getDialog().findViewById(R.id.listView);
        // Index 0 is the table option.
        options.performItemClick(options.getChildAt(0), 0, 0);
        Activity table = Device.onTop(profile);
        assertTrue(table instanceof RankingSingleActivity);
        assertTrue(Device.runUntil(() -> texts(table).contains("SVI - 2 igrača"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.screenshot(table, "target/ranking_single.png");
        // The expected texts are my own section, then friends (only the other user), then everyone
        // ranked 40 above 30, and finally the match title.
        assertEquals(List.of("TI", "2", "Ana", "30", "PRIJATELJI", "1", "Bojan", "40", "SVI - 2 igrača", "1", "Bojan", "40", "2", "Ana", "30",
                "Partizan - Vojvodina"), texts(table));

        Activity other = profileOf(bojan);
        // On another user's profile, a row opens the table directly with no dialog, so no settle
        // or option pick is needed.
        tapRow(openArchive(other), 1);
        Activity eventTable = Device.onTop(other);
        assertTrue(eventTable instanceof RankingSingleActivity);
        assertTrue(Device.runUntil(() -> texts(eventTable).contains("SVI - 2 igrača"), 10000));
        // The table opened from this row also names its competition.
        assertTrue(texts(eventTable).contains("Kup"));
    }

    @Test
    public void entriesWithoutAHostOrGuestShowTheOtherTeam() {
        long match = playedMatch("Partizan", "Vojvodina", 30, new long[]{me}, new int[]{30});
        // The assertions below show the effect of each dropTeam call. This match and the first
        // quiz keep only their guest team, while the newest quiz loses its guest.
        server.dropTeam(match, true);
        long quiz = playedQuiz("Zvezda", "Čukarički", 20);
        server.dropTeam(quiz, true);
        long other = playedQuiz("Rad", "Napredak", 10);
        server.dropTeam(other, false);

        Activity profile = profileOf(me);
        ListView list = openArchive(profile);
        List<String> shown = texts(profile);
        assertTrue(shown.toString(), shown.containsAll(List.of("Rad", "Čukarički", "Vojvodina")));
        assertEquals("Osvojio sam 1. mesto u kvizu utakmice Rad-!", shareRow(profile, list, 0).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedPullToRefreshShowsTheErrorToast() {
        playedMatch("Partizan", "Vojvodina", 30, new long[]{me}, new int[]{30});
        ListView list = openArchive(profileOf(me));
        // The parent of the list is the pull-to-refresh layout.
        View ptr = (View) list.getParent();
        server.setOffline(true);
        try {
            long t = SystemClock.uptimeMillis();
            // The synthetic drag runs from 5 px below the top to 5 px above the bottom, with
            // rising event times, which is enough to trigger a refresh.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, ptr.getHeight() - 5, 0));
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, ptr.getHeight() - 5, 0));
            // Up to 20 seconds are allowed for the offline request to fail and raise the generic
            // error toast.
            assertTrue(Device.runUntil(() -> ShadowToast.showedToast(TerenApp.getApp().getString(R.string.generic_error)), 20000));
        } finally {
            // The finally block restores the server, so a failed assertion does not leave it
            // offline for later tests.
            server.setOffline(false);
        }
    }
}
