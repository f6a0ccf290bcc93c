/* Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: Fabric's logger,
 * writing through android.util.Log and keeping the lines since the last crash report (the log a
 * report carries). */
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {

    private final StringBuilder lines = new StringBuilder();

    Logger() {
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
        synchronized (lines) {
            // Unlike Fabric's Logger, which is an interface, each line is also kept here until
            // clear().
            lines.append(tag).append(": ").append(msg).append('\n');
        }
    }

    /** The lines logged since the last clear, or null when there are none. */
    public String lines() {
        synchronized (lines) {
            return lines.length() == 0 ? null : lines.toString();
        }
    }

    public void clear() {
        synchronized (lines) {
            lines.setLength(0);
        }
    }
}
