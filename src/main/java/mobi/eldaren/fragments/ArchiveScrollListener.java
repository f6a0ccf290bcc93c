/*
 * Reports how far the archive header has scrolled to the fragment on each scroll, and loads the
 * next page once the list nears its end.
 */
package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AbsListView;

public class ArchiveScrollListener implements AbsListView.OnScrollListener {
    final ArchiveFragment fragment;

    public ArchiveScrollListener(ArchiveFragment archiveFragment) {
        fragment = archiveFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (ArchiveFragment.getHeaderView(fragment) != null) {
            // An empty list reports 0. A first child other than the header means the header has
            // scrolled off, so its whole height is reported. Otherwise the header's top is
            // negated, so a top of -40 reports 40.
            View childAt = listView.getChildAt(0);
            if (childAt == null) {
                ArchiveFragment.onListScroll(fragment, 0);
            } else if (childAt != ArchiveFragment.getHeaderView(fragment)) {
                ArchiveFragment.onListScroll(fragment, ArchiveFragment.getHeaderView(fragment).getHeight());
            } else {
                ArchiveFragment.onListScroll(fragment, -childAt.getTop());
            }
        }
        // Loads only when more exist and no load is running. With 50 items and 10 visible, 50 - 10
        // <= first + 3 holds from first = 37 on, which is within three rows of the end.
        if (ArchiveFragment.hasMore(fragment) && !ArchiveFragment.isLoading(fragment) && (totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
            ArchiveFragment.loadMore(fragment);
        }
    }
}
