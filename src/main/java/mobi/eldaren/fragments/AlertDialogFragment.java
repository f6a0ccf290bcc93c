/*
 * Builds an AlertDialog from the arguments bundle that newInstance writes, so the texts and the
 * cancel rule survive recreation while the listener does not. onCreateDialog reads title, message,
 * button text and cancelable. Tapping the button calls listener.onConfirm when one was set through
 * setAlertDialogListener, and the AlertDialog then closes itself.
 */
package mobi.eldaren.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;

/**
 * One-button counterpart of ConfirmDialogFragment: a message with a single button whose text and
 * cancelability come from arguments. The listener is a plain field, so after recreation it is null
 * and the button only dismisses.
 */
public class AlertDialogFragment extends DialogFragment {

	public interface AlertDialogListener {
		void onConfirm();
	}

	AlertDialogListener listener;

	/**
	 * These keys must match the ones read in onCreateDialog. A null or empty title leaves the
	 * title out.
	 */
	public static AlertDialogFragment newInstance(String title, String message,
			String buttonText, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("yes", buttonText);
		args.putBoolean("cancelable", cancelable);

		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The title is looked up again instead of being stored; both reads return the same
		// argument.
		if (!TextUtils.isEmpty(getArguments().getString("title"))) {
			builder.setTitle(getArguments().getString("title"));
		}
		builder.setMessage(getArguments().getString("message"));

		builder.setPositiveButton(getArguments().getString("yes"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onConfirm();
						}
					}
				});

		AlertDialog dialog = builder.create();
		// One flag controls both touching outside the dialog and the back key.
		boolean cancelable = getArguments().getBoolean("cancelable");
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setCancelable(cancelable);
		// DialogFragment applies its own cancelable flag to the dialog when it is shown.
		setCancelable(cancelable);
		// With cancel disabled, the key listener consumes KEYCODE_BACK by returning true, while
		// every other key returns false and is handled as usual.
		if (!cancelable) {
			// swallow the back key so the dialog cannot be dismissed
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
		return dialog;
	}

	public void setAlertDialogListener(AlertDialogListener listener) {
		this.listener = listener;
	}
}
