/*
 * Lets the user choose a photo source from the choose_photo_source string array, shown in the
 * share-archive dialog layout without a title. Row 0 calls TakePhotoListener.takePhoto and row 1
 * calls selectFromGallery, and each then dismisses the dialog. Cancelling with back or an outside
 * touch calls cancelDialog instead. A dismiss after a choice does not count as a cancel, so a
 * single interaction reaches the listener through only one of these paths.
 */
package mobi.eldaren.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mobi.eldaren.R;

public class TakePhotoDalog extends DialogFragment implements AdapterView.OnItemClickListener{

    TakePhotoListener listener;

    private ListView listView;


    /**
     * Create a new instance of TakePhotoDalog
     */
    public static TakePhotoDalog newInstance() {
        TakePhotoDalog f = new TakePhotoDalog();

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must run before DialogFragment sets the returned view as the dialog's content,
        // because window features cannot be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The share-archive layout is reused, so it must keep a ListView with the id listView.
        View v = inflater.inflate(R.layout.dialog_share_archive, container, false);
        listView = (ListView)v.findViewById(R.id.listView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] text = getResources().getStringArray(R.array.choose_photo_source);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.share_archive_list_item, text);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The positions follow the order of choose_photo_source. A row past the second matches no
        // case and leaves the dialog open.
        switch (position) {
            case 0:
            {
                if (listener != null) {
                    listener.takePhoto();
                }
                getDialog().dismiss();
                break;
            }
            case 1:
            {
                if (listener != null) {
                    listener.selectFromGallery();
                }
                getDialog().dismiss();
                break;
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    /**
     * DialogFragment sets itself as the dialog's cancel listener, so a cancel is forwarded from here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A new DialogCancelListener is made for each cancel only to forward it. When no listener
        // has been set, the cancel reaches no callback.
        new DialogCancelListener(this).onCancel(dialog);
    }

    public void setTakePhotoListener(TakePhotoListener listenr) {
        this.listener = listenr;
    }

    static class DialogCancelListener implements DialogInterface.OnCancelListener {
        final TakePhotoDalog dialog;

        DialogCancelListener(TakePhotoDalog dialog) {
            this.dialog = dialog;
        }

        public void onCancel(DialogInterface dialog) {
            if (this.dialog.listener != null) {
                this.dialog.listener.cancelDialog();
            }
        }
    }

    public interface TakePhotoListener {
        void cancelDialog();

        void selectFromGallery();

        void takePhoto();
    }
}
