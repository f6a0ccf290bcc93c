package mobi.eldaren.activities;

import android.view.View;

class RegisterActivity$9
    implements android.view.View.OnClickListener
{

    RegisterActivity$9(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    /**
     * Validates the number before the confirmation dialog appears.
     */
    public void onClick(View view)
    {
        activity.submitMsisdn();
    }

    final RegisterActivity activity;
}
