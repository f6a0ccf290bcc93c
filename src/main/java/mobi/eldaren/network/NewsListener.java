/*
 * Passes a successful Volley response on to the app's RequestListener, typed as a NewsList.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.NewsList;

/**
 * Forwards a successful response to the listener; the cast fails unless a NewsList is delivered.
 */
class NewsListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  NewsListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener yields an Object. A null response passes the cast and reaches
    // onRequestSuccess as null.
    notifySuccess((NewsList) response);
  }

  public void notifySuccess(NewsList newsList)
  {
    this.listener.onRequestSuccess(newsList);
  }
}
