/*
 * Builds a yes/no alert dialog from its argument bundle and reports a button press to a listener
 * set with setConfirmDialogListener. The "cancelable" flag controls outside touches, cancel and
 * the back key together. With no listener set, both buttons only close the dialog.
 */
package mobi.eldaren.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;

public class ConfirmDialogFragment extends DialogFragment {

	public interface ConfirmDialogListener {
		void onConfirm();

		void onCancel();
	}

	ConfirmDialogListener listener;

	public static ConfirmDialogFragment newInstance(String title,
			String message, String yes, String no, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("yes", yes);
		args.putString("no", no);
		args.putBoolean("cancelable", cancelable);

		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static ConfirmDialogFragment newInstance(String title, String message,
			String yes, String no) {
		return newInstance(title, message, yes, no, true);
	}

	/**
	 * The bundle should hold "title", "message", "yes", "no" and "cancelable". A missing
	 * "cancelable" reads as false, which makes the dialog impossible to dismiss without a button.
	 */
	public static ConfirmDialogFragment newInstance(Bundle bundle) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// A null or empty title leaves the dialog with only its message.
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
		builder.setNegativeButton(getArguments().getString("no"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				});

		AlertDialog dialog = builder.create();
		// The same flag drives touch-outside and cancel, so a non-cancelable dialog closes only
		// through its buttons.
		dialog.setCanceledOnTouchOutside(getArguments()
				.getBoolean("cancelable"));
		dialog.setCancelable(getArguments().getBoolean("cancelable"));
		if (!getArguments().getBoolean("cancelable")) {
			// swallow the back key so the dialog cannot be dismissed
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
		return dialog;
	}

	public void setConfirmDialogListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}
}
