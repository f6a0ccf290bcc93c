package mobi.eldaren.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import mobi.eldaren.R;

/**
 * Asks for a room name and hands the typed text to the listener when OK is pressed.
 */
public class RoomNameFragmentDialog extends DialogFragment {

    /**
     * Not saved with fragment state. After the system recreates the dialog it is null until set
     * again, and OK reports nothing.
     */
    RoomNameFragmentDialog$RoomNameListener listener;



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
        // Inflated without a parent because the AlertDialog provides the container.
        View messageView = infLayoutInflater.inflate(R.layout.dialog_set_room_name, null);
        builder.setView(messageView);
        final EditText text = (EditText) messageView.findViewById(R.id.textField);
        builder.setPositiveButton(android.R.string.ok, new RoomNameFragmentDialog$1(this, text));
        builder.setNegativeButton(android.R.string.cancel, new RoomNameFragmentDialog$2(this));
        Dialog dialog = builder.create();
        // Must happen before the dialog is shown, since window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Call again after every recreation, as the listener is not restored.
     */
    public void setRoomNameListener(RoomNameFragmentDialog$RoomNameListener listener) {
        this.listener = listener;
    }
}
