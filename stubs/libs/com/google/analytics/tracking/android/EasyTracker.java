/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served:
 * the app-wide tracker; it records nothing. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Sends no screen hit here, unlike Google Analytics v3.
     */
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
