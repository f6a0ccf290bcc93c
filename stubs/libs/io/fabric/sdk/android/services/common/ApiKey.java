/* Stand-in for the Fabric SDK (io.fabric.sdk.android.services.common), which is not served: reads
 * the Fabric API key from the manifest meta-data "io.fabric.ApiKey" ("" when there is none). */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApiKey {

    public String getValue(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Only this entry is read, while Fabric also falls back to com.crashlytics.ApiKey.
            if (info.metaData != null && info.metaData.getString("io.fabric.ApiKey") != null) {
                return info.metaData.getString("io.fabric.ApiKey");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the empty key
        }
        return "";
    }
}
