/*
 * Checks that TerenApp keeps the token and user in the default SharedPreferences. A second
 * TerenApp built on the same base context reads them back, the user's role decides
 * isRegistrationCompleted, and clearing both removes the stored user key.
 */
package mobi.eldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

import java.lang.reflect.Method;

import mobi.eldaren.models.User;

/** The session the app keeps between starts: token and user in the default preferences. */
@RunWith(AppRunner.class)
public class TerenAppTest {

    /**
     * A minimal user with a fixed id of 7 and the given role; no other fields are set.
     */
    private static User user(String role) {
        User user = new User();
        user.id = 7;
        user.name = "Pera";
        user.role = role;
        return user;
    }

    @Test
    public void storedSessionSurvivesARestartAndCompletesRegistrationForAMember() throws Exception {
        TerenApp.getApp().setToken("session-1");
        TerenApp.getApp().setUser(user("USER"));

        TerenApp restarted = new TerenApp();
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection. Giving
        // the new app the running app's base context makes it read the same preferences.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, TerenApp.getApp().getBaseContext());
        // The assertions below check what onCreate read back from the preferences.
        restarted.onCreate();

        assertEquals("session-1", restarted.getToken());
        assertEquals(7, restarted.getCurrentUser().id);
        assertTrue(restarted.isRegistrationCompleted());
    }

    @Test
    public void anonymousUserHasNotCompletedRegistration() {
        TerenApp.getApp().setUser(user("ANONYMOUS"));

        // ANONYMOUS still has a stored user but counts as not registered.
        assertFalse(TerenApp.getApp().isRegistrationCompleted());
    }

    @Test
    public void logoutRemovesTokenAndUser() {
        TerenApp.getApp().setToken("session-1");
        TerenApp.getApp().setUser(user("USER"));

        // The same two steps as SessionHelper.forceLogout, without cancelling requests.
        TerenApp.getApp().removeToken();
        TerenApp.getApp().setUser(null);

        assertNull(TerenApp.getApp().getToken());
        assertNull(TerenApp.getApp().getCurrentUser());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(TerenApp.getApp()).contains(PrefsKey.USER));
        assertFalse(TerenApp.getApp().isRegistrationCompleted());
    }
}
