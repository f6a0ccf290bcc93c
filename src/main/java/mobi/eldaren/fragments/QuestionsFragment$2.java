package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles "NEW_QUESTION" broadcasts. A missing "action" extra reads as 0 and is ignored.
 */
class QuestionsFragment$2
extends BroadcastReceiver {
    final QuestionsFragment fragment;

    QuestionsFragment$2(QuestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int action = intent.getIntExtra("action", 0);
        // Load start: redraw the rows and switch back to the progress view.
        if (action == 1) {
            if (this.fragment.adapter != null) {
                this.fragment.adapter.notifyDataSetChanged();
            }
            QuestionsFragment.setContentShown(this.fragment, false);
        } else if (action == 2) {
            // Load finish: besides redrawing, stop the pull-to-refresh spinner and reveal the
            // content.
            if (this.fragment.adapter != null) {
                this.fragment.adapter.notifyDataSetChanged();
            }
            if (this.fragment.pullToRefreshLayout != null) {
                this.fragment.pullToRefreshLayout.setRefreshComplete();
            }
            QuestionsFragment.setContentShown(this.fragment, true);
        } else if (action == 4) {
            // Actions 3, 4 and 5 only redraw the rows. The adapter is null until
            // onActivityCreated.
            if (this.fragment.adapter != null) {
                this.fragment.adapter.notifyDataSetChanged();
            }
        } else if (action == 3) {
            if (this.fragment.adapter != null) {
                this.fragment.adapter.notifyDataSetChanged();
            }
        } else if (action == 5 && this.fragment.adapter != null) {
            this.fragment.adapter.notifyDataSetChanged();
        }
    }
}
