/*
 * Reports the topics header's scroll offset to the fragment on each scroll. It requests more posts
 * when more exist, none are loading and the list is within three rows of its end.
 */
package mobi.eldaren.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

public class TopicsScrollListener implements AbsListView.OnScrollListener {
    final TopicsFragment fragment;

    public TopicsScrollListener(TopicsFragment topicsFragment) {
        fragment = topicsFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (TopicsFragment.getHeaderView(fragment) != null) {
            // A null first child means an empty list, so 0 is sent. A first child other than the
            // header means the header has scrolled away, so its height is sent. Otherwise the top
            // is negated, so a top of -60 sends 60.
            View view = listView.getChildAt(0);
            if (view == null) {
                TopicsFragment.notifyScroll(fragment, 0);
            } else if (view != TopicsFragment.getHeaderView(fragment)) {
                TopicsFragment.notifyScroll(fragment, TopicsFragment.getHeaderView(fragment).getHeight());
            } else {
                TopicsFragment.notifyScroll(fragment, -view.getTop());
            }
        }
        // Logs both paging flags on every scroll callback, which fires many times during a single
        // scroll.
        Log.i(TopicsFragment.getLogTag(fragment), "onScroll: " + TopicsFragment.hasMorePosts(fragment) + " " + TopicsFragment.isLoading(fragment));
        // With 40 items and 10 visible, 30 <= first + 3 holds from first = 27, so loading begins
        // three rows before the end.
        if (TopicsFragment.hasMorePosts(fragment) && !TopicsFragment.isLoading(fragment) && (totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
            TopicsFragment.loadMorePosts(fragment);
        }
    }
}
