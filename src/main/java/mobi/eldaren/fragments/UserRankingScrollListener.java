/*
 * Tracks the refresh view's scroll offset only when the fragment's activity is a ProfileActivity.
 * It requests the full ranking once the count is loaded, nothing is loading and the list nears its
 * end.
 */
package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AbsListView;

import mobi.eldaren.activities.ProfileActivity;

public class UserRankingScrollListener implements AbsListView.OnScrollListener {
    final UserRankingFragment fragment;

    public UserRankingScrollListener(UserRankingFragment userRankingFragment) {
        fragment = userRankingFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fragment.getActivity() instanceof ProfileActivity && UserRankingFragment.getRefreshView(fragment) != null) {
            // An empty list reports 0. A first child other than the refresh view reports the
            // refresh view's whole height. Otherwise its top is negated, so a top of -12 reports
            // 12.
            View childAt = listView.getChildAt(0);
            if (childAt == null) {
                UserRankingFragment.notifyScroll(fragment, 0);
            } else if (childAt != UserRankingFragment.getRefreshView(fragment)) {
                UserRankingFragment.notifyScroll(fragment, UserRankingFragment.getRefreshView(fragment).getHeight());
            } else {
                UserRankingFragment.notifyScroll(fragment, -childAt.getTop());
            }
        }
        // This is checked on every scroll callback; with 25 items and 10 visible, 15 <= first + 3
        // holds from first = 12 on.
        if (UserRankingFragment.isCountLoaded(fragment) && !UserRankingFragment.isLoading(fragment) && (totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
            UserRankingFragment.requestAllRanking(fragment);
        }
    }
}
