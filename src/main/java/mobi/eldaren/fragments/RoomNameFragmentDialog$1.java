package mobi.eldaren.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK button handler; the button press dismisses the dialog.
 */
class RoomNameFragmentDialog$1 implements DialogInterface.OnClickListener {
    final RoomNameFragmentDialog dialog;
    final EditText text;

    RoomNameFragmentDialog$1(RoomNameFragmentDialog dialog, EditText editText) {
        this.dialog = dialog;
        this.text = editText;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Stays null only if getText() returns null. An empty field gives "", so listeners must
        // accept both.
        String message = null;
        if (this.text.getText() != null) {
            message = this.text.getText().toString();
        }
        if (this.dialog.listener != null) {
            this.dialog.listener.onSubmit(message);
        }
    }
}
