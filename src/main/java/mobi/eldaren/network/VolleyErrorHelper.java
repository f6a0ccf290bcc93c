/*
 * Maps a Volley error object to a user-facing message and tells whether it was a connectivity
 * failure. Timeouts are checked first, then server and auth errors, then network errors.
 */
package mobi.eldaren.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Utility class for volley error handling.
 */
public class VolleyErrorHelper {
    // Method to handle errors.
    public static String getMessage(Object error) {
        // Timeouts are checked first so they get their own text.
        if (error instanceof TimeoutError) {
            return "Timeout error";
        }
        if (isServerOrAuthError(error)) {
            return getErrorMessageFromResponse(error);
        } else if (isNetworkProblem(error)) {
            return "No internet. Check your connection.";
        }
        // Anything else, including null or a non-Volley object, gets the generic text.
        return "An error occurred";
    }

    public static boolean isNetworkProblem(Object error) {
        if (error instanceof NetworkError || error instanceof NoConnectionError) {
            return true;
        }
        return false;
    }

    private static boolean isServerOrAuthError(Object error) {
        if (error instanceof ServerError || error instanceof AuthFailureError) {
            return true;
        }
        return false;
    }

    private static String getErrorMessageFromResponse(Object error) {
        // The cast holds because this method is only reached after isServerOrAuthError has matched
        // a VolleyError subclass.
        VolleyError serverError = (VolleyError) error;
        String message;
        NetworkResponse response = serverError.networkResponse;

        if (response != null) {
            // Only 401, 404 and 422 use the error's own message. A 500 response, for example, gets
            // the generic servers text.
            switch (response.statusCode) {

                case 404:
                case 422:
                case 401:
                    message = serverError.getMessage();
                    break;

                default:
                    message = "We seem to be having an error reaching our servers. Please try again.";
                    break;
            }
        } else {
            // Without a response there is no status to inspect, so the generic servers text is
            // used.
            message = "We seem to be having an error reaching our servers. Please try again.";
        }

        return message;
    }
}
