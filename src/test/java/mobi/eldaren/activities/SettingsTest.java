/*
 * Tests the account settings screen, EditProfileActivity, against a backend reset before each test
 * with one signed-in user. The screen loads the user's settings from the server and then enables
 * its switches. The settings helper waits for that, type fills fields, and tapDialogButton
 * confirms dialogs found by tag. The tests check saving to the server, to TerenApp's current user
 * and to the default shared preferences, log out and deactivation ending at the welcome screen
 * with the session gone, an offline start, and the titles and URLs of the web pages.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.network.Api;

/** The account's settings: profile fields, private profile, sound, pushes; log out, deactivate; web pages. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private final BackendServer server = BackendServer.start();
    private long me;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        Device.signIn(me, "Ana");
        TerenApp.getApp().getCurrentUser().publicProfile = true; // as the server reported it at the last start
    }

    private static Activity settings() {
        Activity s = Device.launch(new Intent(TerenApp.getApp(), EditProfileActivity.class)).get();
        // The push switch is enabled only once the server's settings have loaded, so later clicks
        // toggle loaded values.
        assertTrue(Device.runUntil(() -> s.findViewById(R.id.pushNotificationUp).isEnabled(), 5000));
        return s;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tapDialogButton(Activity a, String tag, int which) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        // Gives the next dialog or screen change time to start before the caller looks it up.
        Device.settle(100);
    }

    @Test
    public void editedProfileIsSavedAndShownOnMyProfile() throws Exception {
        Activity profile = Device.launch(new Intent(TerenApp.getApp(), ProfileActivity.class).putExtra("id", "me")).get();
        Device.settle(800);
        shadowOf(profile).clickMenuItem(R.id.action_settings);
        // Keeps the intent that settings was started with, so its result can be delivered back to
        // the profile at the end.
        Intent edit = shadowOf(profile).peekNextStartedActivityForResult().intent;
        // The settings activity was started from the profile, so it is the one now on top.
        Activity s = Device.onTop(profile);
        assertTrue(Device.runUntil(() -> s.findViewById(R.id.pushNotificationUp).isEnabled(), 5000));
        Device.screenshot(s, "target/settings.png");
        type(s, R.id.nameField, "Ana Anić");
        type(s, R.id.bioField, "Navijam za Zvezdu");
        type(s, R.id.emailField, "ana@primer.rs");
        type(s, R.id.websiteField, "ana.primer.rs");
        shadowOf(s).clickMenuItem(R.id.MenuSave);
        // A successful save closes the settings screen.
        assertTrue(Device.runUntil(s::isFinishing, 5000));
        assertEquals("Profil je sačuvan.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = server.userView(me);
        assertEquals(List.of("Ana Anić", "Navijam za Zvezdu", "ana@primer.rs", "ana.primer.rs"),
                List.of(saved.get("name"), saved.get("bio"), saved.get("email"), saved.get("website")));
        assertEquals("Ana Anić", TerenApp.getApp().getCurrentUser().name);
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        // A newly launched home reads the name from the current user, so it must show the saved
        // name.
        assertEquals("Ana Anić", ((TextView) home.findViewById(R.id.profile_username_textView)).getText().toString());

        // Returning RESULT_OK to the profile must make it show the new name and bio.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        Device.settle(100);
        List<String> texts = Device.visibleTexts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Ana Anić", "Navijam za Zvezdu")));
    }

    @Test
    public void anInvalidEmailIsRefused() {
        Activity s = settings();
        type(s, R.id.emailField, "ana@");
        // The name is changed as well, so the server's unchanged name below proves nothing was
        // saved.
        type(s, R.id.nameField, "Neko drugi");
        shadowOf(s).clickMenuItem(R.id.MenuSave);
        Device.settle(500);
        assertEquals("Neispravna e-adresa.", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals("Ana", server.userView(me).get("name"));
    }

    @Test
    public void switchesAreSavedToTheServerAndThePhone() {
        Activity s = settings();
        // Clicking each switch once flips it from its loaded value: the profile becomes private,
        // sound is turned off, and the three switches pushNotificationUp, pushNotificationFollow
        // and autoFollow are turned off.
        for (int id : new int[]{R.id.privateProfileSwitch, R.id.soundSwitch, R.id.pushNotificationUp,
                R.id.pushNotificationFollow, R.id.autoFollowSwitch}) {
            s.findViewById(id).performClick();
        }
        shadowOf(s).clickMenuItem(R.id.MenuSave);
        assertTrue(Device.runUntil(s::isFinishing, 5000));
        assertEquals(false, server.userView(me).get("publicProfile"));
        Map<String, Boolean> pushes = server.settings(me);
        // The two push settings that were never touched, comment and event start, stay true.
        assertEquals(List.of(false, false, false, true, true), List.of(pushes.get("pushNotificationUp"),
                pushes.get("pushNotificationFollow"), pushes.get("autoFollow"), pushes.get("pushNotificationComment"),
                pushes.get("pushNotificationEventStart")));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(s).getBoolean("sound_on", true));
        // The vibration preference is read with a default of false, so a true result means the
        // save stored it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s).getBoolean("vibration_on", false));
    }

    @Test
    public void logOutEndsAtWelcomeWithTheSessionCleared() {
        String session = TerenApp.getApp().getToken();
        Activity s = settings();
        s.findViewById(R.id.logoutButton).performClick();
        Device.settle(100);
        tapDialogButton(s, "confirm_dialog_tag", DialogInterface.BUTTON_POSITIVE);
        Activity[] top = {s};
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof WelcomeActivity, 5000));
        assertNull(TerenApp.getApp().getCurrentUser());
        // A zero user for the old token means the server no longer links it to any account.
        assertEquals(0, server.userOf(session));
    }

    @Test
    public void withTheNetworkDownTheLogoutWaitEndsAndSettingsNeverLoadedAreKept() {
        Map<String, Boolean> before = server.settings(me);
        server.setOffline(true);
        Activity s = Device.launch(new Intent(TerenApp.getApp(), EditProfileActivity.class)).get();
        // Offline from the start, the settings never load, and the screen reports an unknown
        // error.
        assertTrue(Device.runUntil(() -> s.getString(R.string.unknown_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        s.findViewById(R.id.logoutButton).performClick();
        Device.settle(100);
        tapDialogButton(s, "confirm_dialog_tag", DialogInterface.BUTTON_POSITIVE);
        // The result is kept and the network restored before asserting, so the later save runs
        // online even if this wait fails.
        boolean waitEnded = Device.runUntil(() -> ((FragmentActivity) s).getSupportFragmentManager().findFragmentByTag("updating_profile_dialog") == null, 10000);
        server.setOffline(false);
        assertTrue(waitEnded);

        type(s, R.id.nameField, "Ana Anić");
        shadowOf(s).clickMenuItem(R.id.MenuSave);
        assertTrue(Device.runUntil(s::isFinishing, 5000));
        assertEquals("Ana Anić", server.userView(me).get("name"));
        // Saving after a failed load must change the name but leave the server's settings exactly
        // as they were before.
        assertEquals(before, server.settings(me));
    }

    @Test
    public void deactivationAsksForTheEmailThenEndsAtWelcome() {
        String session = TerenApp.getApp().getToken();
        Activity s = settings();
        s.findViewById(R.id.deactivationButton).performClick();
        Device.settle(100);
        tapDialogButton(s, "confirm_dialog_tag", DialogInterface.BUTTON_POSITIVE);
        // After the first confirmation, a second dialog asks for the account's email before
        // deactivating.
        DialogFragment ask = (DialogFragment) ((FragmentActivity) s).getSupportFragmentManager().findFragmentByTag("confirm_deactivate_email_dialog");
        ((EditText) ask.getDialog().findViewById(R.id.userEmailField)).setText("ana@primer.rs");
        tapDialogButton(s, "confirm_deactivate_email_dialog", DialogInterface.BUTTON_POSITIVE);
        Activity[] top = {s};
        assertTrue(Device.runUntil(() -> (top[0] = Device.onTop(top[0])) instanceof WelcomeActivity, 5000));
        assertNull(TerenApp.getApp().getCurrentUser());
        assertEquals(0, server.userOf(session));
    }

    @Test
    public void aboutPrizeAndTermsPagesOpenInTheWebview() {
        // Each entry holds the action number passed as an extra, the URL to load and the action
        // bar title expected for that action.
        String[][] pages = {{"1", Api.ABOUT_URL, "O aplikaciji"}, {"2", server.url() + "nagrada", "Nagrada"},
                {"3", server.url() + "pravila", "Pravila takmičenja"}};
        for (String[] page : pages) {
            Activity w = Device.launch(new Intent(TerenApp.getApp(), WebviewActivity.class)
                    .putExtra("action", Integer.parseInt(page[0])).putExtra("url", page[1])).get();
            assertEquals(page[2], ((BaseActionBarActivity) w).getSupportActionBar().getTitle());
            assertEquals(page[1], shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
