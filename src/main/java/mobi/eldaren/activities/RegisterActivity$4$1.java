package mobi.eldaren.activities;

import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class RegisterActivity$4$1
    implements RequestListener
{

    RegisterActivity$4$1(RegisterActivity$4 listener)
    {
        profileListener = listener;
    }

    /**
     * The engagement result is unused. Success and failure both clear loading and move on to the
     * name screen, so registration never stops here.
     */
    public void handleEngagement(Integer integer)
    {
        if (!profileListener.activity.isFinishing())
        {
            profileListener.activity.loading = false;
            profileListener.activity.supportInvalidateOptionsMenu();
            profileListener.activity.dismissLoadingDialog();
            profileListener.activity.openUpdateName();
        }
    }

    public void onRequestFailure(TerenError terenerror)
    {
        if (!profileListener.activity.isFinishing())
        {
            profileListener.activity.loading = false;
            profileListener.activity.supportInvalidateOptionsMenu();
            profileListener.activity.dismissLoadingDialog();
            profileListener.activity.openUpdateName();
        }
    }

    public void onRequestSuccess(Object obj)
    {
        handleEngagement((Integer)obj);
    }

    final RegisterActivity$4 profileListener;
}
