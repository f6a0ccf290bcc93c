/*
 * Relays a successful Volley response to the app's RequestListener as an Integer.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

/**
 * Forwards an Integer result to the listener; the cast fails on any other type.
 */
class DeletePostListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  DeletePostListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // A null response passes the cast, so onRequestSuccess can receive null; other values go
    // through unchanged.
    notifySuccess((Integer) response);
  }

  public void notifySuccess(Integer value)
  {
    this.listener.onRequestSuccess(value);
  }
}
