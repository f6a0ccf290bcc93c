/*
 * Relays a successful Volley response to the app's RequestListener, typed as a CountryList.
 */
package mobi.eldaren.network;

import com.android.volley.Response;

import mobi.eldaren.models.CountryList;

/**
 * Forwards a successful response to the listener; the cast fails unless a CountryList is
 * delivered.
 */
class CountriesListener
  implements Response.Listener
{
  final Api api;
  final RequestListener listener;

  CountriesListener(Api api, RequestListener listener)
  {
    this.api = api;
    this.listener = listener;
  }

  @Override
  public void onResponse(Object response)
  {
    // Because the Listener is raw, the payload arrives as an Object and is cast. A null payload is
    // forwarded as null.
    notifySuccess((CountryList) response);
  }

  public void notifySuccess(CountryList countryList)
  {
    this.listener.onRequestSuccess(countryList);
  }
}
