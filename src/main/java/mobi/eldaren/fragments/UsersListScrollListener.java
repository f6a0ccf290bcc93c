/*
 * Reports the users list header's scroll offset to the fragment on each scroll. It loads the next
 * page when more can be loaded, nothing is loading and the end is within three rows.
 */
package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AbsListView;

public class UsersListScrollListener implements AbsListView.OnScrollListener {
    final UsersListFragment fragment;

    public UsersListScrollListener(UsersListFragment usersListFragment) {
        fragment = usersListFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (UsersListFragment.getHeaderView(fragment) != null) {
            // An empty list sends 0. When the header is no longer the first child it has scrolled
            // out, so its full height is sent. Otherwise its top is negated.
            View childAt = listView.getChildAt(0);
            if (childAt == null) {
                UsersListFragment.dispatchNewScroll(fragment, 0);
            } else if (childAt != UsersListFragment.getHeaderView(fragment)) {
                UsersListFragment.dispatchNewScroll(fragment, UsersListFragment.getHeaderView(fragment).getHeight());
            } else {
                UsersListFragment.dispatchNewScroll(fragment, -childAt.getTop());
            }
        }
        // For example, with 60 items and 12 visible, 48 <= first + 3 holds from first = 45.
        if (UsersListFragment.canLoadMore(fragment) && !UsersListFragment.isLoading(fragment) && (totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
            UsersListFragment.loadNextPage(fragment);
        }
    }
}
