/* Stand-in for the Facebook SDK (com.facebook), which is not served: the stand-in's sign-in opens
 * no activity, so there is never a result for it to take. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns whether the result belonged to a Facebook sign-in. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK's manager returns true for its own request codes.
                    return false;
                }
            };
        }
    }
}
