/*
 * Reports the live blog header's scroll offset to the fragment on each scroll. It loads more
 * comments near the list end when a match is set, the fragment's refreshing flag is on and no
 * request is pending.
 */
package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AbsListView;

public class LiveBlogScrollListener implements AbsListView.OnScrollListener {
    final LiveBlogFragment fragment;

    public LiveBlogScrollListener(LiveBlogFragment liveBlogFragment) {
        fragment = liveBlogFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (LiveBlogFragment.getHeaderView(fragment) != null) {
            // A null first child means an empty list, which reports 0. A first child that is not
            // the header means the header has scrolled away, which reports its full height.
            // Otherwise the header's top is negated, so a top of -25 reports 25.
            View view = listView.getChildAt(0);
            if (view == null) {
                LiveBlogFragment.dispatchScroll(fragment, 0);
            } else if (view != LiveBlogFragment.getHeaderView(fragment)) {
                LiveBlogFragment.dispatchScroll(fragment, LiveBlogFragment.getHeaderView(fragment).getHeight());
            } else {
                LiveBlogFragment.dispatchScroll(fragment, -view.getTop());
            }
        }
        // Near the end means within three rows: with 30 items and 8 visible, 22 <= first + 3 holds
        // from first = 19.
        if (LiveBlogFragment.getMatch(fragment) != null && LiveBlogFragment.isRefreshing(fragment) && !LiveBlogFragment.isRequestPending(fragment) && (totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
            LiveBlogFragment.loadComments(fragment);
        }
    }
}
