/*
 * Reports the questions header's scroll offset to the fragment on each scroll and does nothing
 * else; no paging is triggered here.
 */
package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AbsListView;

public class QuestionsScrollListener implements AbsListView.OnScrollListener {
    final QuestionsFragment fragment;

    public QuestionsScrollListener(QuestionsFragment questionsFragment) {
        fragment = questionsFragment;
    }

    @Override
    public void onScrollStateChanged(final AbsListView listView, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (QuestionsFragment.getHeaderView(fragment) != null) {
            // The first child is read from the fragment's own list view, not from the listView
            // argument. An empty list reports 0, a non-header first child reports the full header
            // height, and otherwise the header's top is negated, so a top of -30 reports 30.
            final View view = QuestionsFragment.getListView(fragment).getChildAt(0);
            if (view == null) {
                QuestionsFragment.notifyScroll(fragment, 0);
            } else if (view != QuestionsFragment.getHeaderView(fragment)) {
                QuestionsFragment.notifyScroll(fragment, QuestionsFragment.getHeaderView(fragment).getHeight());
            } else {
                QuestionsFragment.notifyScroll(fragment, -view.getTop());
            }
        }
    }
}
