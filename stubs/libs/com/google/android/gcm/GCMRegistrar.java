/* Stand-in for the GCM client library (com.google.android.gcm), which is not served: registration
 * is answered on the device itself (no GCM server): register makes a new id and delivers it to the
 * app's GCMIntentService as the server's REGISTRATION reply would be. */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** Every device the stand-in runs on can take a registration, so there is nothing to refuse. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException when the manifest does not declare {@link GCMBroadcastReceiver}. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getReceiverInfo(
                    new ComponentName(context, GCMBroadcastReceiver.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName()
                    + " in the manifest of " + context.getPackageName());
        }
    }

    /** Asynchronous: the new id reaches GCMIntentService.onRegistered on the service's thread. */
    public static void register(Context context, String... senderIds) {
        // The senderIds are ignored and nothing leaves the device, unlike the library, which sends
        // a REGISTER intent to Google's services.
        Intent reply = new Intent(GCMBaseIntentService.REGISTRATION);
        reply.putExtra("registration_id", UUID.randomUUID().toString().replace("-", ""));
        GCMBroadcastReceiver.startIntentService(context, reply);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("onServer", flag).apply();
    }
}
