/*
 * Keeps the welcome screen it was created for. On any broadcast it receives, it enables that
 * screen's register and skip buttons through WelcomeActivity's static accessors.
 */
package mobi.eldaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On "gcm_registered" the welcome screen's register and skip buttons are enabled, since both need
 * the registration id.
 */
public class GcmRegisteredReceiver extends BroadcastReceiver {
    final WelcomeActivity activity;

    public GcmRegisteredReceiver(WelcomeActivity welcomeActivity) {
        activity = welcomeActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, and a repeated broadcast just enables the buttons again.
        WelcomeActivity.getRegisterButton(activity).setEnabled(true);
        WelcomeActivity.getSkipButton(activity).setEnabled(true);
    }
}
