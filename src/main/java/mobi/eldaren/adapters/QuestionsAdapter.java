/*
 * Renders a list of event questions, one row per EventQuestionItem, and uses the item's state
 * string (MISSED, ANSWERED, CORRECT_ANSWER, WRONG_ANSWER or NEW) to decide which parts of the row
 * layout are visible. Rows are recycled through a QuestionViewHolder kept in the view's tag, so
 * each state branch in getView sets every widget's text and visibility again instead of relying on
 * inflation defaults. Group headers are drawn inline: a row shows its header only when its state
 * label differs from the previous row's, so the response needs to be ordered by state group. Only
 * NEW rows are clickable, and they show a countdown built from the item's period.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.eldaren.R;
import mobi.eldaren.models.EventQuestionItem;
import mobi.eldaren.models.EventQuestionsResponse;
import mobi.eldaren.ui.CircularProgressBar;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.QuestionHelper;

import org.joda.time.Period;

public class QuestionsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private EventQuestionsResponse response;
    private Context context;

    /**
     * Starts with an empty response, so the count is 0.
     */
    public QuestionsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        response = new EventQuestionsResponse();
    }

    public QuestionsAdapter(Context context, EventQuestionsResponse response) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.response = response;
    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public EventQuestionItem getItem(int position) {
        return response.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returning false makes ListView ask isEnabled for each row instead of treating every row as
     * clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only NEW questions can be selected; answered, missed and unknown states are disabled.
        return "NEW".equalsIgnoreCase(response.get(position).state);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder = null;

        // The first use of a row inflates the layout and caches each child view in the holder;
        // later calls take the holder from the tag and skip findViewById.
        if (convertView == null) {

            holder = new QuestionViewHolder();

            convertView = inflater.inflate(R.layout.question_item, parent, false);
            holder.header = (TextView) convertView.findViewById(R.id.header);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.question_state_icon);
            holder.joker = (ImageView) convertView.findViewById(R.id.question_joker);
            holder.expireLabel = (TextView) convertView.findViewById(R.id.question_item_expire_label);
            holder.questionText = (TextView) convertView.findViewById(R.id.question_text);
            holder.answer = (TextView) convertView.findViewById(R.id.question_item_answer);
            holder.correctAnswer = (TextView) convertView.findViewById(R.id.question_item_correct_answer);
            holder.date = (TextView) convertView.findViewById(R.id.question_date);
            holder.userPoints = (TextView) convertView.findViewById(R.id.question_item_user_points);
            holder.expireIn = (CircularProgressBar) convertView.findViewById(R.id.expire_in);

            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        holder.header.setText(getStateLabel(response.get(position).state));

        // The header belongs to the first row of each group. ANSWERED, CORRECT_ANSWER and
        // WRONG_ANSWER share one label, so a CORRECT_ANSWER row after an ANSWERED row hides its
        // header, while a NEW row after it shows one.
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
        } else {
            if (!getStateLabel(response.get(position).state).equalsIgnoreCase(getStateLabel(response.get(position - 1).state)))
                holder.header.setVisibility(View.VISIBLE);
            else
                holder.header.setVisibility(View.GONE);
        }


        final EventQuestionItem item = response.get(position);

        holder.questionText.setText(item.question.text);
        // Each state branch resets the widgets it does not use, because the recycled view may
        // still hold the text and visibility of another state.
        if ("MISSED".equalsIgnoreCase(item.state)) {
            holder.expireLabel.setVisibility(View.GONE);
            holder.expireIn.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(R.drawable.ic_alert);
            holder.userPoints.setText("");
            holder.userPoints.setVisibility(View.GONE);
            holder.answer.setText("");
            holder.answer.setVisibility(View.GONE);
            holder.joker.setVisibility(View.GONE);

            // A missed question shows the correct answer only if the item carries one.
            if (item.correctAnswer != null) {
                holder.correctAnswer.setText(item.correctAnswer.text);
                holder.correctAnswer.setVisibility(View.VISIBLE);
            } else {
                holder.correctAnswer.setText("");
                holder.correctAnswer.setVisibility(View.GONE);
            }

        } else if ("ANSWERED".equalsIgnoreCase(item.state)) {
            holder.expireLabel.setVisibility(View.GONE);
            holder.expireIn.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(R.drawable.ic_success);
            holder.userPoints.setText("");
            holder.userPoints.setVisibility(View.GONE);

            // The user's answer line appears only when both the answer and its text exist.
            if (item.userAnswer != null && item.userAnswer.text != null) {
                holder.answer.setText(item.userAnswer.text);
                holder.answer.setVisibility(View.VISIBLE);
            } else {
                holder.answer.setVisibility(View.GONE);
            }

            // The joker marker follows the item's flag for answered and correct rows; every other
            // state hides it.
            if (item.joker) {
                holder.joker.setVisibility(View.VISIBLE);
            } else {
                holder.joker.setVisibility(View.GONE);
            }

            holder.correctAnswer.setText("");
            holder.correctAnswer.setVisibility(View.GONE);
        } else if ("CORRECT_ANSWER".equalsIgnoreCase(item.state)) {
            holder.expireLabel.setVisibility(View.GONE);
            holder.expireIn.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(R.drawable.ic_correct);
            // Only CORRECT_ANSWER shows points, and only when the user's answer is known.
            holder.userPoints.setText(item.userAnswer != null ? QuestionHelper.getQuestionUserPoinst(item.userAnswer.points) : "");
            holder.userPoints.setVisibility(View.VISIBLE);

            if (item.userAnswer != null && item.userAnswer.text != null) {
                holder.answer.setText(item.userAnswer.text);
                holder.answer.setVisibility(View.VISIBLE);
            } else {
                holder.answer.setVisibility(View.GONE);
            }

            if (item.joker) {
                holder.joker.setVisibility(View.VISIBLE);
            } else {
                holder.joker.setVisibility(View.GONE);
            }

            holder.correctAnswer.setText("");
            holder.correctAnswer.setVisibility(View.GONE);
        } else if ("WRONG_ANSWER".equalsIgnoreCase(item.state)) {
            holder.expireLabel.setVisibility(View.GONE);
            holder.expireIn.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(R.drawable.ic_wrong);
            holder.userPoints.setText("");
            holder.userPoints.setVisibility(View.GONE);

            if (item.userAnswer != null && item.userAnswer.text != null) {
                holder.answer.setText(item.userAnswer.text);
                holder.answer.setVisibility(View.VISIBLE);
            } else {
                holder.answer.setVisibility(View.GONE);
            }

            holder.joker.setVisibility(View.GONE);
            holder.correctAnswer.setText(item.correctAnswer.text);
            holder.correctAnswer.setVisibility(View.VISIBLE);
        } else if ("NEW".equalsIgnoreCase(item.state)) {
            holder.expireLabel.setVisibility(View.VISIBLE);
            holder.expireIn.setVisibility(View.VISIBLE);
            holder.stateIcon.setVisibility(View.GONE);
            holder.stateIcon.setImageResource(0);
            holder.userPoints.setText("");
            holder.userPoints.setVisibility(View.GONE);
            holder.answer.setText("");
            holder.answer.setVisibility(View.GONE);
            holder.correctAnswer.setText("");
            holder.correctAnswer.setVisibility(View.GONE);
            holder.joker.setVisibility(View.GONE);

            // The countdown uses the largest nonzero unit of the period: 3 days shows "3d", 5
            // hours "5h", and 2 minutes 5 seconds "2:05" with the seconds padded to two digits.
            // Each of these keeps the ring full at 100.
            if (item.period != null) {
                Period period = item.period;
                if (period.getDays() > 0) {
                    holder.expireIn.setTitle(period.getDays() + "d");
                    holder.expireIn.setProgress(100);
                } else if (period.getHours() > 0) {
                    holder.expireIn.setTitle(period.getHours() + "h");
                    holder.expireIn.setProgress(100);
                } else if (period.getMinutes() > 0) {
                    holder.expireIn.setTitle(period.getMinutes() + ":" + (period.getSeconds() < 10 ? "0" + period.getSeconds(): period.getSeconds()));
                    holder.expireIn.setProgress(100);
                } else {
                    // Below a minute the ring drains with the seconds left, e.g. 30 seconds gives
                    // 30*100/60 = 50 percent. From 10 seconds down, the ring switches to the
                    // warning color.
                    holder.expireIn.setTitle(period.getSeconds() + "s");
                    if (isUnderMinute(period) && period.getSeconds() <= 60) {
                        int progress = (period.getSeconds() * 100) / 60;
                        holder.expireIn.setProgress(progress);
                        if (period.getSeconds() < 11)
                            holder.expireIn.setProgressColor(context.getResources().getColor(R.color.c_ff5722));
                    }
                }
            }
        }

        // Runs after the state branches: a wrong answer's text is struck through and any other
        // state clears the flag, so a recycled row does not keep the strike.
        if ("WRONG_ANSWER".equalsIgnoreCase(item.state)) {
            holder.answer.setPaintFlags(holder.correctAnswer.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.correctAnswer.setVisibility(View.VISIBLE);
        } else {
            holder.answer.setPaintFlags(holder.correctAnswer.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }


        // The publish date is parsed and turned into relative text. Any failure in parsing or
        // formatting is printed, and the date view keeps whatever text it had.
        try {
            holder.date.setText(DateHelper.getFriendlyTime(DateHelper.parseQuestionDate(item.question.publishDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Maps a state to its group header string. Unknown states get an empty label, so consecutive
     * unknown rows share one empty header.
     */
    private String getStateLabel(String state) {
        if ("MISSED".equalsIgnoreCase(state)) {
            return context.getString(R.string.header_missed);
        } else if ("ANSWERED".equalsIgnoreCase(state) ||
                "CORRECT_ANSWER".equalsIgnoreCase(state) ||
                "WRONG_ANSWER".equals(state)) {
            return context.getString(R.string.header_answered);
        } else if ("NEW".equalsIgnoreCase(state)) {
            return context.getString(R.string.header_new);
        }
        return "";
    }

    private boolean isUnderMinute(Period period) {
        return period.getMillis() < 60000;
    }
}
