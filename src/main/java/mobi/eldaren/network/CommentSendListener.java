/*
 * Hands a successful Volley response to the app's RequestListener, typed as a Comment.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.Comment;

/**
 * Forwards a successful response to the listener; the cast fails unless a Comment is delivered.
 */
class CommentSendListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  CommentSendListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener delivers an Object, hence the cast. A null response still casts and is
    // forwarded as null.
    notifySuccess((Comment) response);
  }

  public void notifySuccess(Comment comment)
  {
    this.listener.onRequestSuccess(comment);
  }
}
