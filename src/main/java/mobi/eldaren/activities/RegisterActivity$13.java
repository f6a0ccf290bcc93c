package mobi.eldaren.activities;

import android.widget.Toast;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.Country;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$13
    implements RequestListener
{

    RegisterActivity$13(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void handleCountry(Country country1)
    {
        // Ignored if the screen is closing or no country came back. The country is cached on the
        // app so later screens skip the fetch.
        if (!activity.isFinishing() && country1 != null)
        {
            activity.country = country1;
            TerenApp.getApp().setUserCountry(activity.country);
            activity.setCountry(activity.country);
        }
    }

    public void onRequestFailure(TerenError terenerror)
    {
        // The number field stays without a prefix; submitting then opens the country picker.
        if (!activity.isFinishing())
        {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(0x7f060079), 1).show();
        }
    }

    public void onRequestSuccess(Object obj)
    {
        handleCountry((Country)obj);
    }

    final RegisterActivity activity;
}
