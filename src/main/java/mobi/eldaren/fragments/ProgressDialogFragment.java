/*
 * Builds a modal, indeterminate progress dialog that shows a message given to newInstance. The
 * message travels in the arguments bundle, which the framework keeps when it recreates the
 * fragment, and onCreateDialog reads it back from there. Touching outside, cancelling and the back
 * key are all blocked, so only code can dismiss the dialog.
 */
package mobi.eldaren.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

public class ProgressDialogFragment extends DialogFragment{

    public static ProgressDialogFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        // onCreateDialog reads the message back under this same key.
        bundle.putString("message", message);

        ProgressDialogFragment progressDialogFragment= new ProgressDialogFragment();
        progressDialogFragment.setArguments(bundle);

        return progressDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getArguments().getString("message"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Swallow the back key so the dialog cannot be dismissed
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false for any other key leaves it to the dialog's default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return progressDialog;
    }
}
