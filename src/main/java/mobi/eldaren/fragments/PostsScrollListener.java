/*
 * On each scroll, reports how far the posts header has moved and asks the fragment for older posts
 * as the list nears its end.
 */
package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AbsListView;

public class PostsScrollListener implements AbsListView.OnScrollListener {
    final PostsFragment fragment;

    public PostsScrollListener(PostsFragment postsFragment) {
        fragment = postsFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (PostsFragment.getHeaderView(fragment) != null) {
            // An empty list reports 0. A list whose first child isn't the header reports the whole
            // header height. Otherwise the header's top is negated into a positive offset.
            View view = listView.getChildAt(0);
            if (view == null) {
                PostsFragment.notifyScroll(fragment, 0);
            } else if (view != PostsFragment.getHeaderView(fragment)) {
                PostsFragment.notifyScroll(fragment, PostsFragment.getHeaderView(fragment).getHeight());
            } else {
                PostsFragment.notifyScroll(fragment, -view.getTop());
            }
        }
        // Loads only when more can be loaded and nothing is loading. With 20 items and 5 visible,
        // 15 <= first + 3 holds from first = 12.
        if (PostsFragment.canLoadMore(fragment) && !PostsFragment.isLoading(fragment) && (totalItemCount - visibleItemCount) <= firstVisibleItem + 3) {
            PostsFragment.loadOlder(fragment);
        }
    }
}
