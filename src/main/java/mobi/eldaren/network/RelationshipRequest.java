/*
 * Builds a Volley request whose JSON response body is decoded into a RelationshipList and passed
 * to the caller's listener. The constructors store optional headers and form parameters and pick a
 * retry policy by HTTP method. Volley then calls getHeaders and getParams while sending,
 * parseNetworkResponse to turn the raw bytes into an object, and deliverResponse with that object.
 * A null headers or params map falls back to Volley's defaults.
 */
package mobi.eldaren.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import mobi.eldaren.models.RelationshipList;

public class RelationshipRequest extends Request{


    /**
     * One Gson instance per request, used only in parseNetworkResponse.
     */
    private final Gson gson;
    private final Response.Listener listener;

    private final Map<String, String> headers;
    private final Map<String, String> params;

    public RelationshipRequest(int method, String url, Map<String, String> headers, Response.Listener responseLister, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.gson = new GsonBuilder()
                .create();

        // With no parameters, getParams falls back to Volley's default, which gives no form body.
        this.params = null;
        this.headers = headers;
        this.listener = responseLister;

        // POST and DELETE get a 5 s timeout and no retry, so they are sent once; other methods get
        // 30 s and one retry. With multiplier 1.0, DefaultRetryPolicy adds the current timeout
        // times the multiplier, so the retry waits 30000 + 30000 * 1.0 = 60000 ms. The 5.0
        // multiplier has no effect while the retry count is 0.
        if (method == Method.POST || method == Method.DELETE) {
            RetryPolicy policy = new DefaultRetryPolicy(5000,
                    0,
                    5.0F);
            setRetryPolicy(policy);
        } else {
            RetryPolicy policy = new DefaultRetryPolicy(30000,
                    1,
                    1.0F);
            setRetryPolicy(policy);
        }

    }


    /**
     * Same as the other constructor, but it also stores form parameters, which are sent as the
     * body for methods that carry one.
     */
    public RelationshipRequest(int method, String url, Map<String, String> params,Map<String, String> headers, Response.Listener responseLister, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.gson = new GsonBuilder()
                .create();
        this.params = params;
        this.headers = headers;
        this.listener = responseLister;

        if (method == Method.POST || method == Method.DELETE) {
            RetryPolicy policy = new DefaultRetryPolicy(5000,
                    0,
                    5.0F);
            setRetryPolicy(policy);
        } else {
            RetryPolicy policy = new DefaultRetryPolicy(30000,
                    1,
                    1.0F);
            setRetryPolicy(policy);
        }

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            return headers;
        }
        return super.getHeaders();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        if (params != null) {
            return params;
        }
        return super.getParams();
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String json;
        Response parsedResponse;
        try {
            // The body is always decoded as UTF-8, whatever charset the response headers declare.
            json = new String(response.data, "UTF-8");
            RelationshipList serverResponse = gson.fromJson(json, RelationshipList.class);

            // The response's cache headers decide whether Volley may cache and reuse this parsed
            // result.
            parsedResponse = Response.success(
                    serverResponse,
                    HttpHeaderParser.parseCacheHeaders(response)
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Decoding and JSON failures both become a ParseError, which Volley routes to the
            // error listener instead of the response listener.
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }
}
