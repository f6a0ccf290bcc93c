/*
 * Sends a Volley request whose only result is the HTTP status code of the response; the body is
 * never read. Headers, form parameters and the method-based retry policy are set up as in
 * RelationshipRequest. The status code, boxed as an Integer, is handed to the caller's listener.
 */
package mobi.eldaren.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class StatusRequest extends Request{

    private final Response.Listener listener;

    private final Map<String, String> headers;
    private final Map<String, String> params;

    public StatusRequest(int method, String url, Map<String, String> headers, Response.Listener responseLister, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Null params makes getParams return Volley's default, so no form body is sent.
        this.params = null;
        this.headers = headers;
        this.listener = responseLister;

        // POST and DELETE get a 5000 ms timeout and no retry. Other methods get 30000 ms and one
        // retry, whose timeout grows to 60000 ms with multiplier 1.0.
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


    public StatusRequest(int method, String url, Map<String, String> params,Map<String, String> headers, Response.Listener responseLister, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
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

        // Only the status code is reported, which lets callers tell, for example, 200 from 204
        // without reading any content. The cache headers still decide Volley caching.
        return Response.success(
                response.statusCode,
                HttpHeaderParser.parseCacheHeaders(response)
        );
    }
}
