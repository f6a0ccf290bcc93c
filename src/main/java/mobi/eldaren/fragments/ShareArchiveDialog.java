/*
 * Offers two choices from the share_archive_list string array in a titleless list dialog. Row 0
 * calls Listener.showTable and row 1 calls Listener.shareArchive, and each then dismisses the
 * dialog. The list view is found in onCreateView and filled in onActivityCreated, once the
 * resources and activity are available.
 */
package mobi.eldaren.fragments;

import android.app.Dialog;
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

public class ShareArchiveDialog extends DialogFragment implements AdapterView.OnItemClickListener{

    private Listener listener;

    private ListView listView;


    /**
     * Create a new instance of ShareArchiveDialog
     */
    public static ShareArchiveDialog newInstance() {
        ShareArchiveDialog f = new ShareArchiveDialog();

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, and its content is not yet set, so
        // removing the title bar is still allowed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_share_archive, container, false);
        listView = (ListView)v.findViewById(R.id.listView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] text = getResources().getStringArray(R.array.share_archive_list);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.share_archive_list_item, text);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The positions follow the order of share_archive_list. Any row beyond the second matches
        // no case and leaves the dialog open.
        switch (position) {
            case 0:
            {
                if (listener != null) {
                    listener.showTable();
                }
                getDialog().dismiss();
                break;
            }
            case 1:
            {
                if (listener != null) {
                    listener.shareArchive();
                }
                getDialog().dismiss();
                break;
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The plain Dialog from the superclass takes the view returned by onCreateView as its
        // content.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    /**
     * This listener is not saved with the fragment, so the dialog only dismisses itself on a tap
     * when none has been set.
     */
    public void setListenr(Listener listenr) {
        this.listener = listenr;
    }

    public interface Listener {
        void shareArchive();

        void showTable();
    }
}
