/*
 * Binds a list of question answers to answer_item rows, showing each answer's text and its points
 * as formatted by QuestionHelper; setList swaps the whole list and refreshes the view.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.models.QuestionAnswer;
import mobi.eldaren.util.QuestionHelper;

public class AnswersAdapter extends BaseAdapter {
    private List<QuestionAnswer> answers;
    private LayoutInflater inflater;

    public AnswersAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.answers = new ArrayList<QuestionAnswer>();
    }

    /**
     * The given list is kept by reference, not copied; a null list makes getCount throw.
     */
    public AnswersAdapter(Context context, List<QuestionAnswer> answers) {
        this.inflater = LayoutInflater.from(context);
        this.answers = answers;
    }

    public void setList(List<QuestionAnswer> answers) {
        this.answers = answers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public QuestionAnswer getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerViewHolder holder;
        // The first bind inflates the row and caches both TextViews in its tag, and recycled rows
        // reuse that cached holder.
        if (convertView == null) {
            holder = new AnswerViewHolder();
            convertView = inflater.inflate(R.layout.answer_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }

        holder.text.setText(answers.get(position).text);
        // Points are shown only after QuestionHelper formats them, never as the raw value.
        holder.points.setText(QuestionHelper.getQuestionUserPoinst(answers.get(position).points));

        return convertView;
    }
}
