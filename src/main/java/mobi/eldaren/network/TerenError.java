/*
 * Wraps a Volley failure and reports its message, status code, headers and whether it was a
 * connectivity problem. An AuthFailureError is stored apart from other errors. For other errors, a
 * JSON error body parsed into GenericError takes precedence over Volley's own status and the
 * helper's message text.
 */
package mobi.eldaren.network;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TerenError {

    private VolleyError volleyError = null;
    private AuthFailureError authError = null;
    private final Gson gson;

    public TerenError(VolleyError er) {
        // Exactly one of authError and volleyError is set, and the other stays null.
        if (er instanceof AuthFailureError) {
            authError = (AuthFailureError) er;
        } else {
            volleyError = er;
        }
        gson = new GsonBuilder()
                .create();

    }

    public String getMessage() {
        // getGenericError parses the body again on each call.
        if (getGenericError() != null) {
            return getGenericError().message;
        } else if (authError != null) {
            return VolleyErrorHelper.getMessage(authError);
        }
        return VolleyErrorHelper.getMessage(volleyError);
    }

    public Map<String, String> getResponseHeaders() {
        if (authError != null) {
            return authError.networkResponse.headers;
        } else if (volleyError.networkResponse != null) {
           return volleyError.networkResponse.headers;
        }
        // With no response at all, as after a connection failure, the headers are null.
        return null;
    }

    public int getStatusCode() {
        if (getGenericError() != null) {
            return getGenericError().code;
        } else if (authError != null) {
            return authError.networkResponse.statusCode;
        } else if (volleyError.networkResponse != null) {
            return volleyError.networkResponse.statusCode;
        }
        // 0 stands for no HTTP response.
        return 0;
    }

    public GenericError getGenericError() {

        GenericError error = null;

        // Any failure is caught and yields null. This includes volleyError being null for an auth
        // error and a missing response, so auth errors never produce a GenericError. The charset
        // comes from the response's Content-Type header.
        try {
            String json = new String(
                    volleyError.networkResponse.data,
                    HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
            error = gson.fromJson(json, GenericError.class);
            return error;
        } catch (UnsupportedEncodingException e) {
            // not a parsable error body
        } catch (JsonSyntaxException e) {
            // not a parsable error body
        } catch (Exception e) {
            // no response body available
        }

        return error;
    }

    public boolean isNetworkError() {
        if (authError != null) {
            return VolleyErrorHelper.isNetworkProblem(authError);
        }
        return VolleyErrorHelper.isNetworkProblem(volleyError);
    }
}
