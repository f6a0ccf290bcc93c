/*
 * Feeds the comment options popup, using the share_archive_list_item layout for each text row;
 * setItems swaps the whole option list with one refresh.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import mobi.eldaren.R;

/**
 * Rows of the comment options popup, one text row per option.
 */
public class OptionsAdapter extends ArrayAdapter<String> {

    public OptionsAdapter(Context context) {
        super(context, R.layout.share_archive_list_item);
    }

    /**
     * Replaces the rows with these options; the list is notified of the change.
     */
    public void setItems(String[] items) {
        // Auto-notify is off so each add does not refresh the list; the single
        // notifyDataSetChanged afterwards refreshes once and turns auto-notify back on. An empty
        // array leaves the popup empty.
        setNotifyOnChange(false);
        clear();
        for (String item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }
}
