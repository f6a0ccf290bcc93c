/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served:
 * the hit field names the app uses. */
package com.google.analytics.tracking.android;

public final class Fields {

    public static final String SCREEN_NAME = "&cd";

    private Fields() {
    }
}
