/* Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: with() starts no kits
 * (no crash reports are sent); getLogger() logs through android.util.Log. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();
    private static final Logger LOGGER = new Logger();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
