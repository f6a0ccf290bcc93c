/* Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: Fabric's logger,
 * writing through android.util.Log. */
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {

    Logger() {
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
