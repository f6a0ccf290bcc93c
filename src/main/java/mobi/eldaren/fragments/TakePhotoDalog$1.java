package mobi.eldaren.fragments;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancel to cancelDialog when a listener is set.
 */
class TakePhotoDalog$1 implements DialogInterface.OnCancelListener {
    final TakePhotoDalog dialog;

    TakePhotoDalog$1(TakePhotoDalog dialog) {
        this.dialog = dialog;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.dialog.listener != null) {
            this.dialog.listener.cancelDialog();
        }
    }
}
