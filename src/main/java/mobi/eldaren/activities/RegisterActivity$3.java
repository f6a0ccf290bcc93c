package mobi.eldaren.activities;

import android.content.SharedPreferences;

import mobi.eldaren.TerenApp;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$3
    implements RequestListener
{

    RegisterActivity$3(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void handleFacebookToken(String s)
    {
        if (!activity.isFinishing())
        {
            if (s != null)
            {
                // The token is stored on the app and also persisted under "access_token". commit
                // writes synchronously.
                TerenApp.getApp().setToken(s);
                SharedPreferences.Editor editor = activity.preferences.edit();
                editor.putString("access_token", s);
                editor.commit();
                activity.sendDeviceInfo();
            } else
            {
                // A null token ends the Facebook path quietly, with no message.
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
            }
        }
    }

    public void onRequestFailure(TerenError terenerror)
    {
        if (!activity.isFinishing())
        {
            activity.loading = false;
            activity.supportInvalidateOptionsMenu();
            activity.dismissLoadingDialog();
        }
    }

    public void onRequestSuccess(Object obj)
    {
        handleFacebookToken((String)obj);
    }

    final RegisterActivity activity;
}
