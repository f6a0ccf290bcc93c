/*
 * Plain holder of an answer row's text and points views, with no behaviour.
 */
package mobi.eldaren.adapters;

import android.widget.TextView;

/**
 * Holds the views of one answer row. The adapter fills the fields when it inflates the row.
 */
public class AnswerViewHolder {
    public TextView text;
    public TextView points;
}
