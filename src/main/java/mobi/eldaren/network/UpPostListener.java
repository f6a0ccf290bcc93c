/*
 * Passes a successful Volley response on to the app's RequestListener, typed as an UpWishResponse.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.UpWishResponse;

/**
 * Forwards a successful response to the listener; the cast fails unless an UpWishResponse is
 * delivered.
 */
class UpPostListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  UpPostListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener hands over an Object, hence the cast. A null response passes the cast and
    // reaches onRequestSuccess as null.
    notifySuccess((UpWishResponse) response);
  }

  public void notifySuccess(UpWishResponse upWishResponse)
  {
    this.listener.onRequestSuccess(upWishResponse);
  }
}
