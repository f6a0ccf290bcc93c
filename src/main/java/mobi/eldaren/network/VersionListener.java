/*
 * Hands a successful Volley response to the app's RequestListener as a Version; any other type
 * makes the cast throw ClassCastException.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.Version;

class VersionListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  VersionListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // A null response passes the cast and is forwarded as null.
    notifySuccess((Version) response);
  }

  public void notifySuccess(Version version)
  {
    this.listener.onRequestSuccess(version);
  }
}
