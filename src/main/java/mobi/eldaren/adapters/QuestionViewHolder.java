package mobi.eldaren.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import mobi.eldaren.ui.CircularProgressBar;

/**
 * Holds the views of one question row. The adapter fills the fields when it inflates the row.
 */
public class QuestionViewHolder {
    public TextView header;
    public TextView expireLabel;
    public TextView questionText;
    public TextView answer;
    public TextView correctAnswer;
    public TextView date;
    public TextView userPoints;
    public ImageView stateIcon;
    public ImageView joker;
    public CircularProgressBar expireIn;

    public QuestionViewHolder() {
    }
}
