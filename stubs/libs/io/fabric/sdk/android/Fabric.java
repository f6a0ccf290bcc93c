/* Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: with() starts the
 * given kits once per application (nothing is sent anywhere); getLogger() logs through
 * android.util.Log. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();
    private static final Logger LOGGER = new Logger();
    private static Context startedFor;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            // Kits start again for each new application context, while Fabric starts them on its
            // first call only.
            if (startedFor != context.getApplicationContext()) {
                startedFor = context.getApplicationContext();
                for (Kit kit : kits) {
                    kit.onStart(startedFor);
                }
            }
        }
        return INSTANCE;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
