/*
 * Keeps the splash screen it was created with and calls MainActivity.routeByToken for it on each
 * broadcast received. The intent's content is not read.
 */
package mobi.eldaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On "gcm_registered" (the registration id is now stored) the splash screen goes on routing by
 * the stored access token.
 */
public class RegistrationReceiver extends BroadcastReceiver {
    final MainActivity activity;

    public RegistrationReceiver(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.routeByToken(activity);
    }
}
