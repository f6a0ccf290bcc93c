/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served:
 * a tracker that records nothing and never throws. */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    /** Sets a field for later hits; the stand-in keeps no hits, so nothing is kept. */
    public void set(String key, String value) {
    }

    /** Sends a hit built by {@link MapBuilder}; the stand-in drops it. */
    public void send(Map<String, String> hit) {
    }
}
