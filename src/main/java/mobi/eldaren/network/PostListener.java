/*
 * Passes a successful Volley response to the app's RequestListener, typed as a Post.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.Post;

/**
 * Forwards a successful response to the listener; the cast fails unless a Post is delivered.
 */
class PostListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  PostListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener gives an Object. A null response casts without error and reaches
    // onRequestSuccess as null.
    notifySuccess((Post) response);
  }

  public void notifySuccess(Post post)
  {
    this.listener.onRequestSuccess(post);
  }
}
