/*
 * Clears the locally stored session through TerenApp and drops the queued network requests through
 * Api.
 */
package mobi.eldaren.util;

import android.content.Context;

import mobi.eldaren.TerenApp;
import mobi.eldaren.network.Api;

/**
 * Ends the session on this device.
 */
public class SessionHelper {

    /**
     * Removes the session token and the stored user (with the jokers, sound and vibration
     * settings and the phonebook flag) and cancels the pending requests. The GCM registration id
     * and the app token stay: WelcomeActivity needs the registration id to enable its buttons, and
     * the next session sends the app token again.
     */
    public static void forceLogout(Context context) {
        // Token first, then user: TerenAppTest checks that after these two calls getToken and
        // getCurrentUser are null and isRegistrationCompleted is false.
        TerenApp.getApp().removeToken();
        TerenApp.getApp().setUser(null);
        Api.getInstance().cancelAll();
    }
}
