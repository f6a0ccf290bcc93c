/*
 * Caches a drawer row's title and icon views; the empty constructor adds nothing to the default
 * one.
 */
package mobi.eldaren.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one navigation drawer row. The adapter fills the fields when it inflates the
 * row.
 */
public class DrawerViewHolder {
    public TextView title;
    public ImageView icon;

    public DrawerViewHolder() {
    }
}
