package mobi.eldaren.activities;

import android.view.View;

/**
 * Opens the country picker when the read-only country field is tapped.
 */
public class RegisterActivity$1
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        activity.showCountryDialog();
    }

    final RegisterActivity activity;

    RegisterActivity$1(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }
}
