package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.UpList;

/**
 * Forwards a successful response to the listener; the cast fails unless an UpList is delivered.
 */
class Api$72
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  Api$72(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    notifySuccess((UpList) response);
  }

  public void notifySuccess(UpList upList)
  {
    this.listener.onRequestSuccess(upList);
  }
}
