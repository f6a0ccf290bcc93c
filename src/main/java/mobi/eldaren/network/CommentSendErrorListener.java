/*
 * Adapts a failed Volley request to the app's RequestListener by wrapping the error in a
 * TerenError before reporting it.
 */
package mobi.eldaren.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Every Volley error is wrapped in a TerenError before reaching the listener.
 */
class CommentSendErrorListener
  implements Response.ErrorListener
{
  final Api api;
  final RequestListener listener;

  CommentSendErrorListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  public void onErrorResponse(VolleyError error)
  {
    // Runs in place of the success listener whenever the request fails.
    this.listener.onRequestFailure(new TerenError(error));
  }
}
