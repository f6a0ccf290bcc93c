package mobi.eldaren.activities;

import android.widget.Toast;

import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$15
    implements RequestListener
{

    RegisterActivity$15(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void handleRegistered(String s)
    {
        if (!activity.isFinishing())
        {
            activity.dismissLoadingDialog();
            // The request id from registration is kept, and only then is the activation form
            // shown.
            activity.requestId = s;
            RegisterActivity.applyActivationMode(activity, true);
        }
    }

    public void onRequestFailure(TerenError terenerror)
    {
        // On failure the register form stays visible so the number can be resent.
        if (!activity.isFinishing())
        {
            activity.dismissLoadingDialog();
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(0x7f06009c), 1).show();
        }
    }

    public void onRequestSuccess(Object obj)
    {
        handleRegistered((String)obj);
    }

    final RegisterActivity activity;
}
