/* Stand-in for the Facebook SDK (com.facebook), which is not served: the "me" request is answered
 * on the device from the token: {"id": user id, "email": user id + "@facebook.example", "name"}. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /** The callback runs later on the main thread. */
    public void executeAsync() {
        // Returns nothing here, whereas the SDK's executeAsync returns a GraphRequestAsyncTask and
        // fetches the fields set in the request parameters.
        final JSONObject me = new JSONObject();
        try {
            me.put("id", token.getUserId());
            me.put("email", token.getUserId() + "@facebook.example");
            me.put("name", "Facebook " + token.getUserId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
