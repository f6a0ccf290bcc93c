package mobi.eldaren.activities;

import android.view.KeyEvent;
import android.widget.TextView;

class RegisterActivity$10
    implements android.widget.TextView.OnEditorActionListener
{

    RegisterActivity$10(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // 6 is the Done editor action. Returning false lets the default handling run as well.
        if (i == 6)
        {
            activity.submitActivationCode();
        }
        return false;
    }

    final RegisterActivity activity;
}
