package mobi.eldaren.activities;

import android.widget.Toast;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$4
    implements RequestListener
{

    RegisterActivity$4(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void handleProfile(User user)
    {
        if (!activity.isFinishing())
        {
            // Stores the updated user, then starts engagement. Navigation waits for that result.
            if (user != null)
            {
                TerenApp.getApp().setUser(user);
                Api.getInstance().startEngagement(new RegisterActivity$4$1(this));
            } else
            {
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
                Toast.makeText(activity.getApplicationContext(), activity.getString(0x7f060079), 0).show();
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
            // Failure ends the Facebook chain here with a message.
            Toast.makeText(activity.getApplicationContext(), activity.getString(0x7f060079), 0).show();
        }
    }

    public void onRequestSuccess(Object obj)
    {
        handleProfile((User)obj);
    }

    final RegisterActivity activity;
}
