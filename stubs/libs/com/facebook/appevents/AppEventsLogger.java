/* Stand-in for the Facebook SDK (com.facebook.appevents), which is not served: app events are not
 * sent anywhere. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
    }
}
