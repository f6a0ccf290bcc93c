/*
 * Drives the app's launcher start on a simulated device against an in-process backend, and checks
 * where the splash screen (MainActivity) sends the user. A stored session with a name refreshes
 * and leads home. One without a name leads to the name form. A rejected token leads to welcome. A
 * refresh that fails offline brings up a retry dialog. The last test opens the welcome screen
 * directly and checks its three intro pages and its two buttons, which stay disabled until a push
 * registration id exists.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.gcm.GCMHelper;

/** The splash: it gets a push registration id and routes by the stored session. */
@RunWith(AppRunner.class)
public class StartTest {

    /**
     * Static, so one server serves every test in the class and its state carries over between
     * them; resetBackend brings it back to its reset state before each test.
     */
    static final BackendServer server = BackendServer.start();

    @Before
    public void resetBackend() {
        server.reset();
    }

    /** The launcher's start, followed to the first screen after the splash. */
    static Activity startApp() {
        // A one-element array lets the lambda below change the current top activity; Device.onTop
        // is given the previous top, and its answer replaces it.
        Activity[] top = {Device.launch(null).get()};
        // Polls for up to 30 s until the top screen is no longer the splash; the assignment inside
        // the condition leaves the screen that replaced it in top[0] for the return.
        assertTrue(Device.runUntil(() -> !((top[0] = Device.onTop(top[0])) instanceof MainActivity), 30000));
        return top[0];
    }

    /**
     * Finds the dialog fragment by its tag and clicks one button of its AlertDialog; which is a
     * DialogInterface constant such as BUTTON_POSITIVE. Both casts must hold, and a tag with no
     * fragment throws.
     */
    static void tapDialogButton(Activity activity, String tag, int which) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
    }

    @Test
    public void storedSessionRefreshesTheProfileThenRoutesByName() {
        // A user with a name: the route must end at home, and the backend must have recorded a
        // push with action ENGAGEMENT_ACTION, sent to this device's registration id.
        long me = server.createUser("Ana", "381641234567", true);
        Device.signIn(me, "Ana");
        assertTrue(startApp() instanceof HomeActivity);
        assertEquals("ENGAGEMENT_ACTION", server.pushesFor(me).get(0).data.get("action"));
        assertEquals(GCMHelper.getRegistrationId(TerenApp.getApp()), server.pushesFor(me).get(0).appToken);

        // The same flow with an empty name must land on the name form instead.
        long nameless = server.createUser("", "381641234568", true);
        Device.signIn(nameless, "");
        assertTrue(startApp() instanceof UpdateNameActivity);

        // A token with no stored user object still routes to home.
        TerenApp.getApp().setToken("guest-session");
        TerenApp.getApp().setUser(null);
        assertTrue(startApp() instanceof HomeActivity);
    }

    @Test
    public void rejectedSessionEndsAtWelcomeAndAFailedRefreshOffersRetry() {
        long me = server.createUser("Ana", "381641234567", true);
        Device.signIn(me, "Ana");
        // Replaces the signed-in token with one the backend refuses; the splash must clear both
        // the token and the user before showing welcome.
        TerenApp.getApp().setToken("expired");
        assertTrue(startApp() instanceof WelcomeActivity);
        assertNull(TerenApp.getApp().getToken());
        assertNull(TerenApp.getApp().getCurrentUser());

        Device.signIn(me, "Ana");
        // With the backend offline the refresh fails, so the splash stays on top and shows the
        // dialog tagged retry_dialog with the generic error text.
        server.setOffline(true);
        Activity splash = Device.launch(null).get();
        assertTrue(Device.runUntil(() -> ((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("retry_dialog") != null, 10000));
        Device.settle(100);
        assertTrue(Device.visibleTexts(((DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager()
                .findFragmentByTag("retry_dialog")).getDialog().getWindow().getDecorView()).contains(splash.getString(R.string.error_unknown)));
        server.setOffline(false);
        // Back online, the positive button repeats the refresh, which now succeeds and leads home.
        tapDialogButton(splash, "retry_dialog", DialogInterface.BUTTON_POSITIVE);
        Activity[] top = {splash};
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof HomeActivity, 10000));
    }

    @Test
    public void firstStartRegistersForPushAndOpensWelcome() {
        // With no stored session, the launched activity is the splash itself.
        Activity splash = Device.launch(null).get();
        assertTrue(splash instanceof MainActivity);

        Activity[] top = {splash};
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof WelcomeActivity, 10000));

        // Before leaving, the splash registered for push: the id is not empty, the app stored the
        // same value as its app token, and the splash is finishing, so it does not stay on the
        // back stack.
        String regId = GCMHelper.getRegistrationId(splash);
        assertFalse(regId.isEmpty());
        assertEquals(regId, TerenApp.getApp().getAppToken());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void introPagesShowTheirTextsAndButtonsWaitForTheRegistrationId() {
        // Welcome is launched directly, before registration has finished, so both buttons start
        // disabled.
        Activity welcome = Device.launch(new Intent(TerenApp.getApp(), WelcomeActivity.class)).get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) welcome.findViewById(R.id.welcome_pager_title);
        Button register = (Button) welcome.findViewById(R.id.register_btn);
        Button skip = (Button) welcome.findViewById(R.id.skip_register_btn);
        assertFalse(register.isEnabled());
        assertFalse(skip.isEnabled());

        Resources res = welcome.getResources();
        String[] titles = res.getStringArray(R.array.welcome_titles);
        String[] subtitles = res.getStringArray(R.array.welcome_subtitles);
        String[] descriptions = res.getStringArray(R.array.welcome_descriptions);
        // Three intro pages. Each must show the title, subtitle and description at the same
        // string-array index as its first three visible texts, and the indicator's private
        // mCurrentPage must follow the pager.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            Device.settle(50);
            List<String> texts = Device.visibleTexts(welcome.getWindow().getDecorView());
            assertEquals(List.of(titles[page], subtitles[page], descriptions[page]), texts.subList(0, 3));
            assertEquals(page, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));
        }

        // Registration finishes in the background; the register button enables within 10 s, and
        // skip is enabled by then as well.
        assertTrue(Device.runUntil(register::isEnabled, 10000));
        assertTrue(skip.isEnabled());
    }
}
