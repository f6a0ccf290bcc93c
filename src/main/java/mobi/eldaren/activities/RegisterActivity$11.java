package mobi.eldaren.activities;

import android.view.View;

/**
 * The Activate button submits the code; codes not ending in four digits are ignored.
 */
class RegisterActivity$11
    implements android.view.View.OnClickListener
{

    RegisterActivity$11(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void onClick(View view)
    {
        activity.submitActivationCode();
    }

    final RegisterActivity activity;
}
