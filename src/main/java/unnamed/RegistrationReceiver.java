package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.eldaren.activities.MainActivity;

/**
 * On "gcm_registered" (the registration id is now stored) the splash screen goes on routing by
 * the stored access token.
 */
public class RegistrationReceiver extends BroadcastReceiver {
    final MainActivity activity;

    /**
     * The second argument is an access marker (callers pass null) and is ignored.
     */
    public RegistrationReceiver(MainActivity mainActivity, Object accessMarker) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.routeByToken(activity);
    }
}
