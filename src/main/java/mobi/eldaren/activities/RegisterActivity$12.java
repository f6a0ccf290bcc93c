package mobi.eldaren.activities;

import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class RegisterActivity$12
    implements FacebookCallback
{

    RegisterActivity$12(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void handleLoginResult(LoginResult loginresult)
    {
        // A missing result or token gets the same error toast as onError.
        if (loginresult == null || loginresult.getAccessToken() == null)
        {
            Toast.makeText(activity.getApplicationContext(), activity.getString(0x7f060079), 0).show();
        } else
        {
            RegisterActivity.loginWithFacebook(activity, loginresult.getAccessToken());
        }
    }

    /**
     * Cancelling leaves the screen as it is, with no message.
     */
    public void onCancel()
    {
    }

    public void onError(FacebookException facebookexception)
    {
        Toast.makeText(activity.getApplicationContext(), activity.getString(0x7f060079), 0).show();
    }

    public void onSuccess(Object obj)
    {
        handleLoginResult((LoginResult)obj);
    }

    final RegisterActivity activity;
}
