/*
 * Hands a successful Volley response to the app's RequestListener, typed as a PostList.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.PostList;

/**
 * Forwards a successful response to the listener; the cast fails unless a PostList is delivered.
 */
class PostListListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  PostListListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener delivers an Object, hence the cast. A null payload still casts and is
    // passed on as null.
    notifySuccess((PostList) response);
  }

  public void notifySuccess(PostList postList)
  {
    this.listener.onRequestSuccess(postList);
  }
}
