package mobi.eldaren.activities;

import mobi.eldaren.fragments.ConfirmDialogFragment;

/**
 * Edit leaves the number for correction. Continue builds the full number and sends registration.
 */
class RegisterActivity$14
    implements ConfirmDialogFragment.ConfirmDialogListener
{

    RegisterActivity$14(RegisterActivity registeractivity)
    {
        activity = registeractivity;
    }

    public void onCancel()
    {
    }

    public void onConfirm()
    {
        activity.buildFullNumber();
    }

    final RegisterActivity activity;
}
