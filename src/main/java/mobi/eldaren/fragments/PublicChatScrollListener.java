/*
 * Reports how far the list's header has scrolled to the public chat fragment, and asks it to load
 * more messages as the list nears its end.
 */
package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AbsListView;

public class PublicChatScrollListener implements AbsListView.OnScrollListener {
    final PublicChatFragment fragment;

    public PublicChatScrollListener(PublicChatFragment publicChatFragment) {
        fragment = publicChatFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The offset is 0 with no rows, the header's full height once another row is on top,
        // otherwise minus its top (top -25 gives 25).
        if (PublicChatFragment.getHeaderView(fragment) != null) {
            View childAt = listView.getChildAt(0);
            if (childAt == null) {
                PublicChatFragment.dispatchAction(fragment, 0);
            } else if (childAt != PublicChatFragment.getHeaderView(fragment)) {
                PublicChatFragment.dispatchAction(fragment, PublicChatFragment.getHeaderView(fragment).getHeight());
            } else {
                PublicChatFragment.dispatchAction(fragment, -childAt.getTop());
            }
        }
        // Loads only with a match set, more messages available and no load running, within three
        // rows of the end: 50 total, 10 visible, first 37 gives 40 <= 40.
        if (PublicChatFragment.getMatch(fragment) != null && PublicChatFragment.hasMore(fragment) && !PublicChatFragment.isLoading(fragment) && (totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
            PublicChatFragment.reloadMessages(fragment);
        }
    }
}
