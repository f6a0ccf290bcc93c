package unnamed;

import android.widget.TextView;

import mobi.eldaren.adapters.AnswersAdapter$1;

/**
 * Holds the views of one answer row. The adapter fills the fields when it inflates the row.
 */
public class AnswerViewHolder {
    public TextView text;
    public TextView points;

    /**
     * The argument is an access marker (callers pass null) and is ignored.
     */
    public AnswerViewHolder(AnswersAdapter$1 accessMarker) {
    }
}
