package mobi.eldaren.activities;

import android.widget.Toast;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.User;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$6
    implements RequestListener
{

    RegisterActivity$6(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void handleMe(User user)
    {
        if (!activity.isFinishing())
        {
            if (user != null)
            {
                if (user.email != null && activity.email != null && user.email.equalsIgnoreCase(activity.email) || activity.email == null)
                {
                    activity.loading = false;
                    activity.supportInvalidateOptionsMenu();
                    activity.dismissLoadingDialog();
                    TerenApp.getApp().setUser(user);
                    activity.openUpdateName();
                } else
                if (activity.email != null)
                {
                    // Otherwise the Facebook email is copied onto the user, including when the
                    // user had none. The profile update then continues the chain.
                    user.email = activity.email;
                    RegisterActivity.updateProfileOf(activity, user);
                }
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
            Toast.makeText(activity.getApplicationContext(), activity.getString(0x7f060079), 0).show();
        }
    }

    public void onRequestSuccess(Object obj)
    {
        handleMe((User)obj);
    }

    final RegisterActivity activity;
}
