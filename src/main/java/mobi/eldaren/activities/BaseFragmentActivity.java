/*
 * Gives fragment activities analytics lifecycle tracking and helpers for tagged dialog fragments.
 * Each show helper opens a fragment transaction and removes any fragment already under the same
 * tag. The new dialog then commits that transaction, so only one dialog per tag is added. Dismiss
 * helpers remove by tag, so a dismiss call must use the tag its matching show call used; the
 * loading and confirm dialogs use fixed tags. A forced logout shows an alert whose confirmation
 * ends the session and restarts at WelcomeActivity.
 */
package mobi.eldaren.activities;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.analytics.tracking.android.EasyTracker;

import mobi.eldaren.R;
import mobi.eldaren.fragments.AlertDialogFragment;
import mobi.eldaren.fragments.ConfirmDialogFragment;
import mobi.eldaren.fragments.ProgressDialogFragment;
import mobi.eldaren.util.SessionHelper;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to EasyTracker after super.onStart, and onStop reports the matching
        // stop before its super call.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    public void showProgressDialog(String message, String tag) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                // Removing the old fragment in the same transaction that shows the new one
                // replaces it rather than stacking two dialogs under one tag.
                ft.remove(prev);
            }
            ProgressDialogFragment gdf = ProgressDialogFragment.newInstance(message);
            // DialogFragment.show adds the fragment and commits the transaction; a commit after
            // the state is saved throws, and the catch below only logs it.
            gdf.show(ft, tag);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void showConfirmDialog(String title, String message, String confirm, String cancel, ConfirmDialogFragment.ConfirmDialogListener cl) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("confirm_dialog_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ConfirmDialogFragment gdf = ConfirmDialogFragment.newInstance(title, message, confirm, cancel);
            // With a null listener the dialog is still shown, only without a callback.
            if(cl != null) {
                gdf.setConfirmDialogListener(cl);
            }
            gdf.show(ft, "confirm_dialog_tag");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void showConfirmDialog(String title, String message, ConfirmDialogFragment.ConfirmDialogListener cl) {
        // Uses the platform OK and Cancel strings as the button labels.
        showConfirmDialog(title, message, getString(android.R.string.
                ok), getString(android.R.string.cancel), cl);
    }

    public void dismissFragmentDialog(String tag) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                // Nothing is committed when no fragment has the tag; commitAllowingStateLoss lets
                // the removal go through even after the activity state has been saved.
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        showProgressDialog(getString(R.string.please_wait), "loading_dialog_tag");
    }

    public void dismissProgressDialog(String tag) {
        // Progress dialogs are removed by tag like any other fragment.
        dismissFragmentDialog(tag);
    }

    public void dismissLoadingDialog() {
        dismissFragmentDialog("loading_dialog_tag");
    }

    public void showAlertDialog(String message, AlertDialogFragment.AlertDialogListener cl, String tag) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }
            // Only an OK button is labelled, from the platform strings.
            AlertDialogFragment gdf = AlertDialogFragment.newInstance(null, message, getString(android.R.string.ok), false);
            if(cl != null) {
                gdf.setAlertDialogListener(cl);
            }
            gdf.show(ft, tag);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void forceLogout() {
        // Logout waits for the user to confirm the alert, whose listener then calls
        // doForceLogoutUser.
        showAlertDialog(getString(R.string.error_force_logout), new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onConfirm() {
                doForceLogoutUser();
            }
        }, "force_logout_dialog");
    }

    public void doForceLogoutUser() {
        SessionHelper.forceLogout(this);
        Intent intent = new Intent(this, WelcomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, the first level above GINGERBREAD_MR1.
        // Older releases fall back to CLEAR_TOP, which clears only the activities above an
        // existing WelcomeActivity in the task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }
}
