/* Stand-in for the Facebook SDK (com.facebook), which is not served: the stand-in signs in on the
 * device itself (see LoginButton), so there is nothing to set up. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
