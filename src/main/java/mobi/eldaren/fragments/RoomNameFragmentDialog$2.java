package mobi.eldaren.fragments;

import android.content.DialogInterface;

/**
 * Cancel button; the press alone closes the dialog.
 */
class RoomNameFragmentDialog$2 implements DialogInterface.OnClickListener {
    final RoomNameFragmentDialog dialog;

    RoomNameFragmentDialog$2(RoomNameFragmentDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
