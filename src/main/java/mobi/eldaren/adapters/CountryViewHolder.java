/*
 * Caches a country row's title and subtitle views; the empty constructor adds nothing to the
 * default one.
 */
package mobi.eldaren.adapters;

import android.widget.TextView;

/**
 * Holds the views of one country row. The adapter fills the fields when it inflates the row.
 */
public class CountryViewHolder {
    public TextView title;
    public TextView subtitle;

    public CountryViewHolder() {
    }
}
