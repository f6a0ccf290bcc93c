/*
 * Passes a successful Volley response on to the app's RequestListener, typed as a PostCheckList.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.PostCheckList;

/**
 * Forwards a successful response to the listener; the cast fails unless a PostCheckList is
 * delivered.
 */
class CheckPostsListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  CheckPostsListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener hands over an Object, hence the cast. A null response passes the cast and
    // reaches onRequestSuccess as null.
    notifySuccess((PostCheckList) response);
  }

  public void notifySuccess(PostCheckList postCheckList)
  {
    this.listener.onRequestSuccess(postCheckList);
  }
}
