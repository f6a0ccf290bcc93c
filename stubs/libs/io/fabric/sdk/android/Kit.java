/* Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: the type of the kits
 * passed to Fabric.with, each started once per application. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called by Fabric.with with the application context. */
    protected abstract void onStart(Context context);
}
