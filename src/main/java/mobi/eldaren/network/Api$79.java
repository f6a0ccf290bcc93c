package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.Post;

/**
 * Forwards a successful response to the listener; the cast fails unless a Post is delivered.
 */
class Api$79
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  Api$79(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    notifySuccess((Post) response);
  }

  public void notifySuccess(Post post)
  {
    this.listener.onRequestSuccess(post);
  }
}
