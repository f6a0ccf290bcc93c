/*
 * Relays a successful Volley response to the app's RequestListener, typed as an UpList.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.UpList;

/**
 * Forwards a successful response to the listener; the cast fails unless an UpList is delivered.
 */
class PostUpsListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  PostUpsListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // Because the Listener is raw, the payload is an Object and must be cast. A null payload is
    // forwarded as null.
    notifySuccess((UpList) response);
  }

  public void notifySuccess(UpList upList)
  {
    this.listener.onRequestSuccess(upList);
  }
}
