package mobi.eldaren.activities;

import android.widget.Toast;

import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$5
    implements RequestListener
{

    RegisterActivity$5(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    /**
     * The result value is unused; the next step fetches the user.
     */
    public void handleDeviceSent(Integer integer)
    {
        if (!activity.isFinishing())
        {
            activity.fetchUser();
        }
    }

    public void onRequestFailure(TerenError terenerror)
    {
        // Failure ends the chain here with a message.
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
        handleDeviceSent((Integer)obj);
    }

    final RegisterActivity activity;
}
