/*
 * Builds a Volley request that sends optional headers and form params, then decodes the UTF-8
 * reply body into responseType with Gson during Volley's parse step. The decoded object is handed
 * to the listener on delivery. Both constructors apply the same retry rules by method; only the
 * second supplies params.
 */
package mobi.eldaren.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T>
{
  private final Gson gson = new GsonBuilder().create();
  private final Map<String, String> headers;
  private final Map<String, String> params;
  private final Response.Listener<T> listener;
  private final Class<T> responseType;

  /**
   * Params stay null here, so getParams falls back to Volley's default and no form body comes from
   * this object.
   */
  public GsonRequest(int method, String url, Class<T> responseType, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener)
  {
    super(method, url, errorListener);
    this.params = null;
    this.responseType = responseType;
    this.headers = headers;
    this.listener = listener;
    // POST and DELETE requests get a short timeout and are not retried
    if ((method == Method.POST) || (method == Method.DELETE))
    {
      // A 5000 ms timeout with zero retries, so the 5.0 backoff multiplier never comes into play.
      setRetryPolicy(new DefaultRetryPolicy(5000, 0, 5.0F));
      return;
    }
    // Other methods get a 30000 ms timeout and one retry; with multiplier 1.0 Volley grows the
    // timeout by itself, to 60000 ms for that retry.
    setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
  }

  public GsonRequest(int method, String url, Map<String, String> params, Class<T> responseType, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener)
  {
    super(method, url, errorListener);
    this.params = params;
    this.responseType = responseType;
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

  protected void deliverResponse(T response)
  {
    this.listener.onResponse(response);
  }

  public Map<String, String> getHeaders() throws AuthFailureError
  {
    // A supplied map replaces Volley's default headers rather than adding to them.
    if (this.headers != null)
      return this.headers;
    return super.getHeaders();
  }

  public Map<String, String> getParams() throws AuthFailureError
  {
    // Volley encodes these as the form body for POST and PUT when getBody is not overridden.
    if (this.params != null)
      return this.params;
    return super.getParams();
  }

  protected Response<T> parseNetworkResponse(NetworkResponse networkResponse)
  {
    try
    {
      // Decodes as UTF-8 whatever charset the Content-Type header names.
      String json = new String(networkResponse.data, "UTF-8");
      // The cache entry is built from the response headers, so Volley's cache follows the server's
      // caching rules.
      return Response.success(this.gson.fromJson(json, this.responseType), HttpHeaderParser.parseCacheHeaders(networkResponse));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      // Wrapping the failure in ParseError routes it to the error listener instead of the success
      // listener.
      return Response.error(new ParseError(e));
    }
    catch (JsonSyntaxException e)
    {
      e.printStackTrace();
      return Response.error(new ParseError(e));
    }
  }
}
