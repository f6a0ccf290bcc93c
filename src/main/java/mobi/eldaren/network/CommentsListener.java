/*
 * Passes a successful Volley response on to the app's RequestListener, typed as a CommentsList.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.CommentsList;

/**
 * Forwards a successful response to the listener; the cast fails unless a CommentsList is
 * delivered.
 */
class CommentsListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  CommentsListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener hands over an Object. A null response passes the cast and reaches
    // onRequestSuccess as null.
    notifySuccess((CommentsList) response);
  }

  public void notifySuccess(CommentsList commentsList)
  {
    this.listener.onRequestSuccess(commentsList);
  }
}
