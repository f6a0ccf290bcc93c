/*
 * Sends a JSON string body and reports only the reply's HTTP status code, as an Integer, to the
 * listener. POST and DELETE use a 5000 ms timeout without retries; other methods get 30000 ms with
 * one retry.
 */
package mobi.eldaren.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Map;

public class JsonStatusRequest extends JsonRequest
{
  private final Map<String, String> headers;
  private final Response.Listener listener;

  public JsonStatusRequest(int method, String url, String requestBody, Map<String, String> headers, Response.Listener listener, Response.ErrorListener errorListener)
  {
    // The raw JsonRequest type leaves the response type unchecked, so listeners receive an Object
    // that is an Integer.
    super(method, url, requestBody, listener, errorListener);
    this.headers = headers;
    this.listener = listener;
    // POST and DELETE requests get a short timeout and are not retried
    if ((method == Method.POST) || (method == Method.DELETE))
    {
      setRetryPolicy(new DefaultRetryPolicy(5000, 0, 5.0F));
      return;
    }
    setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
  }

  protected void deliverResponse(Object response)
  {
    this.listener.onResponse(response);
  }

  public Map<String, String> getHeaders() throws AuthFailureError
  {
    // Supplied headers replace the defaults rather than merging with them.
    if (this.headers != null)
      return this.headers;
    return super.getHeaders();
  }

  // Only the HTTP status code is delivered; the body is ignored
  protected Response parseNetworkResponse(NetworkResponse networkResponse)
  {
    // For a 204 reply the listener gets Integer 204; cache headers are still parsed so Volley can
    // store the entry.
    return Response.success(Integer.valueOf(networkResponse.statusCode), HttpHeaderParser.parseCacheHeaders(networkResponse));
  }
}
