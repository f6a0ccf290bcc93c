/* Stand-in for the GCM client library (com.google.android.gcm), which is not served: the receiver
 * the manifest declares for RECEIVE/REGISTRATION; it passes each intent to the app's
 * GCMIntentService. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startIntentService(context, intent);
    }

    /** Starts {@code <package>.GCMIntentService} with a copy of the intent. */
    static void startIntentService(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // Unlike the library, no wake lock is taken before the service starts.
        context.startService(service);
    }
}
