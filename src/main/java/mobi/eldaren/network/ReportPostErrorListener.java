/*
 * Reports a Volley failure to the app's RequestListener as a TerenError, so callers handle a
 * single error type.
 */
package mobi.eldaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Every Volley error is wrapped in a TerenError before reaching the listener.
 */
class ReportPostErrorListener
  implements Response.ErrorListener
{
  final Api api;
  final RequestListener listener;

  ReportPostErrorListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  public void onErrorResponse(VolleyError error)
  {
    // Volley calls this in place of the success listener whenever the request fails.
    this.listener.onRequestFailure(new TerenError(error));
  }
}
