/*
 * Asks the user for a room name in an AlertDialog built from a layout with one EditText. OK passes
 * the field's text to the registered RoomNameListener. Cancel does nothing beyond the dialog
 * closing.
 */
package mobi.eldaren.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import mobi.eldaren.R;

public class RoomNameFragmentDialog extends DialogFragment {

    /**
     * This listener is kept only in this field and not in the fragment's arguments, so onSubmit is
     * called only after setRoomNameListener has supplied one.
     */
    RoomNameListener listener;



    /**
     * Create a new instance of RoomNameFragmentDialog
     */
    public static RoomNameFragmentDialog newInstance() {
        RoomNameFragmentDialog f = new RoomNameFragmentDialog();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater infLayoutInflater = getActivity().getLayoutInflater();
        View messageView = infLayoutInflater.inflate(R.layout.dialog_set_room_name, null);
        builder.setView(messageView);
        final EditText text = (EditText) messageView.findViewById(R.id.textField);
        builder.setPositiveButton(android.R.string.ok, new OkButtonListener(this, text));
        builder.setNegativeButton(android.R.string.cancel, new CancelButtonListener(this));
        Dialog dialog = builder.create();
        // The title feature has to be dropped before the dialog is shown, which is why it is
        // requested on the freshly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With back presses and outside touches disabled, the OK and Cancel buttons are the only
        // ways to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public void setRoomNameListener(RoomNameListener listener) {
        this.listener = listener;
    }

    static class OkButtonListener implements DialogInterface.OnClickListener {
        final RoomNameFragmentDialog dialog;
        final EditText text;

        OkButtonListener(RoomNameFragmentDialog dialog, EditText editText) {
            this.dialog = dialog;
            this.text = editText;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            // The text stays null when the field reports no text, so onSubmit may receive null as
            // well as an empty string.
            String message = null;
            if (this.text.getText() != null) {
                message = this.text.getText().toString();
            }
            if (this.dialog.listener != null) {
                this.dialog.listener.onSubmit(message);
            }
        }
    }

    static class CancelButtonListener implements DialogInterface.OnClickListener {
        final RoomNameFragmentDialog dialog;

        CancelButtonListener(RoomNameFragmentDialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }

    public interface RoomNameListener {
        void onSubmit(String roomName);
    }
}
