/*
 * Loads more chat messages while scrolling once a room is set, more can be loaded, nothing is
 * loading and the list is near its end; no header offset is tracked.
 */
package mobi.eldaren.fragments;

import android.widget.AbsListView;

public class PrivateChatScrollListener implements AbsListView.OnScrollListener {
    final PrivateChatFragment fragment;

    public PrivateChatScrollListener(PrivateChatFragment privateChatFragment) {
        fragment = privateChatFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (PrivateChatFragment.getRoom(fragment) != null && PrivateChatFragment.canLoadMore(fragment) && !PrivateChatFragment.isLoading(fragment)) {
            // Near the end means at most three rows past those on screen: with 40 items and 10
            // visible, loading starts at first = 27.
            if ((totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
                PrivateChatFragment.loadMore(fragment);
            }
        }
    }
}
