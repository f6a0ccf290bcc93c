package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AdapterView;

import mobi.eldaren.activities.MatchActivity;

/**
 * Opens the tapped question in MatchActivity's full popup.
 */
public class QuestionsFragment$1 implements AdapterView.OnItemClickListener {
    final QuestionsFragment fragment;

    QuestionsFragment$1(QuestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row. With one header, tapping the first question (position
        // 1) reads adapter item 0.
        if (this.fragment.getActivity() instanceof MatchActivity) {
            ((MatchActivity)this.fragment.getActivity()).showFullPopupQuestion(this.fragment.adapter.getItem(position - QuestionsFragment.getListView(this.fragment).getHeaderViewsCount()));
        }
    }
}
