package mobi.eldaren.activities;

import android.widget.Toast;

import mobi.eldaren.TerenApp;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$2
    implements RequestListener
{

    RegisterActivity$2(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void handleActivated(String s)
    {
        if (!activity.isFinishing())
        {
            // A null token is handled like a request failure: loading cleared, dialog dismissed,
            // error shown.
            if (s != null)
            {
                // The token is stored before the chain continues with device info. The loading
                // dialog stays up until the chain ends.
                TerenApp.getApp().setToken(s);
                activity.sendDeviceInfo();
            } else
            {
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
                Toast.makeText(activity.getApplicationContext(), activity.getString(0x7f060075), 1).show();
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
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(0x7f060075), 1).show();
        }
    }

    public void onRequestSuccess(Object obj)
    {
        handleActivated((String)obj);
    }

    final RegisterActivity activity;
}
