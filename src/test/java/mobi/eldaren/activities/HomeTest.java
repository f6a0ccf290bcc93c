/*
 * Covers the home screen under Robolectric: its feed tabs and match strip, the navigation drawer's
 * items, the feedback form, the version check, and a rejected session. Each test resets a freshly
 * started server and creates one user, and openHome signs in and waits for home's loads. Instead
 * of starting other screens, the tests read the intent home asked for through started(), which
 * consumes it, so each check reads the very next request. frames advances the clock and draws the
 * window so that animations such as the drawer's slide run to their end.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Home: the feed tabs under the match strip, the drawer, the version check. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * This field is an instance field, so the server is started for each test instance and reset
     * in setUp.
     */
    private final BackendServer server = BackendServer.start();
    private long me;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
    }

    static Activity openHome(long me) {
        Device.signIn(me, "Ana");
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        // The 1.5-second settle lets home's first requests finish before the tests read the
        // screen.
        Device.settle(1500);
        return home;
    }

    static List<String> texts(Activity activity) {
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Lets animations run: the clock moves on a frame at a time and the window is drawn. */
    static void frames(Activity activity, int count) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            // Each step moves the clock 50 ms and then draws, so 20 steps give a second of
            // animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** The next screen the app asked for (not started, so other areas' screens need not run). */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheFeedTabsAndTheMatchStripAndATapOpensTheMatch() throws Exception {
        // The event starts an hour from now, so it appears in home's strip.
        long match = server.createEvent("Partizan", "Zvezda", "Stadion JNA", System.currentTimeMillis() + 3600000, "DEFAULT");
        Activity home = openHome(me);

        List<String> texts = texts(home);
        assertTrue(texts.containsAll(List.of("Partizan", "Zvezda", "Početna", "Teme", "Popularno", "Aktivnosti")));
        Device.screenshot(home, "target/home.png");

        ViewPager events = (ViewPager) home.findViewById(R.id.events_pager);
        // Child 0 of the strip's pager is the only event's page.
        events.getChildAt(0).performClick();
        Intent next = started();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
        // The match id travels as a long extra, where 0 is the default when it is missing.
        assertEquals(match, next.getLongExtra("matchId", 0));
    }

    @Test
    public void drawerShowsMeAndEachItemOpensItsScreen() throws Exception {
        // This user is not public, so the other user's follow becomes a pending request, shown as
        // "(1)" in the drawer.
        long ana = server.createUser("Ana Private", "381643333333", false);
        long petar = server.createUser("Petar", "381642222222", true);
        server.act(petar, "POST", "users/follow", "userId", "" + ana);
        server.setJokers(ana, 0, 0, 3);
        Activity home = openHome(ana);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Twenty frames, one second, let the drawer finish opening before its texts are read.
        frames(home, 20);
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ana", "0", "3", "Moja takmičenja", "Zahtevi za praćenje (1)", "Poruke")));
        Device.screenshot(home, "target/drawer.png");

        ListView drawer = (ListView) home.findViewById(R.id.navigation_drawer);
        // Each pair is a drawer label and the simple name of the activity it should start.
        String[][] items = {{"Moja takmičenja", "RankingActivity"}, {"Moj profil", "ProfileActivity"},
                {"Zahtevi za praćenje (1)", "FollowRequestsActivity"}, {"Poruke", "ConversationsActivity"},
                {"Pronađi prijatelje", "SearchActivity"}, {"Podešavanja", "EditProfileActivity"},
                {"O aplikaciji", "WebviewActivity"}, {"Pošalji utisak", "FeedbackActivity"}};
        // The drawer's adapter is wrapped because of its header, so the DrawerAdapter is unwrapped
        // to read labels by row.
        mobi.eldaren.adapters.DrawerAdapter adapter = (mobi.eldaren.adapters.DrawerAdapter)
                ((android.widget.HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        for (String[] item : items) {
            int row = 0;
            while (!adapter.getList().get(row).name.equals(item[0])) row++;
            // The position has to include the header views, because item clicks use adapter
            // positions.
            drawer.performItemClick(null, row + drawer.getHeaderViewsCount(), 0);
            Intent next = started();
            // The label is the assertion message, so a failure names the item that opened the
            // wrong screen.
            assertEquals(item[0], "mobi.eldaren.activities." + item[1], next.getComponent().getClassName());
        }
        int invite = 0;
        while (!adapter.getList().get(invite).name.equals("Pozovi prijatelje")) invite++;
        drawer.performItemClick(null, invite + 1, 0);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The invite item shares a text with the store link through a chooser.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
    }

    @Test
    public void feedbackFromTheDrawerSendsTheFeedbackCall() {
        Device.signIn(me, "Ana");
        Activity feedback = Device.launch(new Intent(TerenApp.getApp(), FeedbackActivity.class)).get();
        EditText text = (EditText) feedback.findViewById(R.id.feedback_input);
        // Sending with an empty text sets an error on the field and makes no call.
        feedback.findViewById(R.id.send_feedback_btn).performClick();
        Device.settle(300);
        assertEquals("Napiši utisak.", text.getError().toString());
        assertTrue(server.feedback().isEmpty());

        ((EditText) feedback.findViewById(R.id.email_input)).setText("ana@example.rs");
        ((EditText) feedback.findViewById(R.id.subject_input)).setText("Kviz");
        text.setText("Odlična igra");
        feedback.findViewById(R.id.send_feedback_btn).performClick();
        // A successful send finishes the activity, so the test polls until it is finishing.
        assertTrue(Device.runUntil(feedback::isFinishing, 5000));
        // The server records the user's id as a string, along with the three fields.
        assertEquals(Map.of("user", "" + me, "email", "ana@example.rs", "subject", "Kviz", "text", "Odlična igra"),
                server.feedback().get(0));
        assertEquals("Hvala na utisku!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedForDownload() {
        server.setVersion(1.71);
        Activity home = openHome(me);
        // At this server version, home shows no update prompt.
        assertFalse(texts(home).contains("Dostupna je nova verzija aplikacije."));
        // Finishing this home makes the second openHome create a new one that repeats the check.
        home.finish();

        server.setVersion(1.8);
        home = openHome(me);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                ((HomeActivity) home).getSupportFragmentManager().findFragmentByTag("update_dialog");
        List<String> texts = Device.visibleTexts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Dostupna je nova verzija aplikacije."));
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(100);
        Intent next = started();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=mobi.eldaren", next.getDataString());
    }

    @Test
    public void aRejectedSessionLogsOutToWelcome() throws Exception {
        Device.signIn(me, "Ana");
        // Overwriting the token after sign-in leaves a session the server rejects.
        TerenApp.getApp().setToken("expired");
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        Device.settle(1500);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                ((HomeActivity) home).getSupportFragmentManager().findFragmentByTag("force_logout_dialog");
        assertTrue(Device.visibleTexts(dialog.getDialog().getWindow().getDecorView()).contains("Izlogovan si!"));
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(100);
        // Confirming the logout dialog asks for the welcome screen and clears the stored token.
        assertEquals(WelcomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(null, TerenApp.getApp().getToken());
    }
}
