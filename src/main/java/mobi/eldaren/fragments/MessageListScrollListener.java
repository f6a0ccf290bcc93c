/*
 * Bridges a ListView's scroll events to DirectMessageFragment's paging through that fragment's
 * static accessors for its loading state. Only onScroll acts; changes of scroll state are ignored.
 */
package mobi.eldaren.fragments;

import android.widget.AbsListView;

/**
 * Older direct messages sit above the newer ones, with the loading row as the list header. When
 * that top row comes into view the next older page is requested, unless one is already loading or
 * there is none left.
 */
public class MessageListScrollListener implements AbsListView.OnScrollListener {
    /**
     * The fragment whose paging state is checked and whose next page is requested.
     */
    final DirectMessageFragment fragment;

    public MessageListScrollListener(DirectMessageFragment directMessageFragment) {
        fragment = directMessageFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header, so more than 1 means messages are listed.
        if (firstVisibleItem == 0 && totalItemCount > 1
                && DirectMessageFragment.canLoadMore(fragment) && !DirectMessageFragment.isLoading(fragment)) {
            // onScroll fires many times while the top stays visible; the isLoading check keeps
            // this to one request until loading ends. Example: first 0 and total 1 (header only)
            // requests nothing; first 0 and total 21, with more pages and nothing loading,
            // requests once.
            DirectMessageFragment.requestLoadMore(fragment);
        }
    }
}
