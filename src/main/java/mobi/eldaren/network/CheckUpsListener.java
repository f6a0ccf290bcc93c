/*
 * Relays a successful Volley response to the app's RequestListener, typed as an IdList.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.IdList;

/**
 * Forwards a successful response to the listener; the cast fails unless an IdList is delivered.
 */
class CheckUpsListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  CheckUpsListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener yields an Object. A null response casts without error and is passed on as
    // null.
    notifySuccess((IdList) response);
  }

  public void notifySuccess(IdList idList)
  {
    this.listener.onRequestSuccess(idList);
  }
}
