/*
 * Hands a successful Volley response to the app's RequestListener, typed as a Room.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.Room;

/**
 * Forwards a successful response to the listener; the cast fails unless a Room is delivered.
 */
class CreateRoomListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  CreateRoomListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // The raw Listener gives an Object, hence the cast. A null response casts without error and is
    // passed on as null.
    notifySuccess((Room) response);
  }

  public void notifySuccess(Room room)
  {
    this.listener.onRequestSuccess(room);
  }
}
