/*
 * Sends a caller-built JSON string as the request body and decodes the UTF-8 JSON reply into
 * responseType with Gson, passing the object to the listener. Unlike GsonRequest, every method,
 * POST and DELETE included, gets the same 30000 ms timeout with one retry.
 */
package mobi.eldaren.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JsonGsonRequest<T> extends JsonRequest<T>
{
  private final Gson gson = new GsonBuilder().create();
  private final Map<String, String> headers;
  private final Response.Listener<T> listener;
  private final Class<T> responseType;

  /**
   * JsonRequest sends requestBody as the request body, encoded in UTF-8 under a JSON content type.
   */
  public JsonGsonRequest(int method, String url, String requestBody, Class<T> responseType, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener)
  {
    super(method, url, requestBody, listener, errorListener);
    this.responseType = responseType;
    this.headers = headers;
    this.listener = listener;
    // Multiplier 1.0 makes the single retry wait 60000 ms, which is the 30000 ms timeout plus
    // itself.
    setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
  }

  protected void deliverResponse(T response)
  {
    this.listener.onResponse(response);
  }

  public Map<String, String> getHeaders() throws AuthFailureError
  {
    // Supplied headers replace the defaults entirely rather than merging with them.
    if (this.headers != null)
      return this.headers;
    return super.getHeaders();
  }

  protected Response<T> parseNetworkResponse(NetworkResponse networkResponse)
  {
    try
    {
      String json = new String(networkResponse.data, "UTF-8");
      return Response.success(this.gson.fromJson(json, this.responseType), HttpHeaderParser.parseCacheHeaders(networkResponse));
    }
    catch (UnsupportedEncodingException e)
    {
      // Parse failures reach the error listener as ParseError; unlike GsonRequest, no stack trace
      // is printed.
      return Response.error(new ParseError(e));
    }
    catch (JsonSyntaxException e)
    {
      return Response.error(new ParseError(e));
    }
  }
}
