package mobi.eldaren.fragments;

import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.PostList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Handles pages of older posts. A page asked for at another cursor than the one now awaited (one
 * asked for before a refresh) is dropped.
 */
class PostsFragment$5 implements RequestListener<PostList> {
    final PostsFragment host;
    final long cursor;

    PostsFragment$5(PostsFragment postsfragment, long cursor) {
        super();
        host = postsfragment;
        this.cursor = cursor;
    }

    @Override
    public void onRequestSuccess(PostList data) {
        handleList(data);
    }

    public void handleList(PostList postlist) {
        // Results that arrive after the fragment is detached are dropped.
        if (host.isAdded() && cursor == host.getOlderCursor())
            if (TerenApp.getApp().isRegistrationCompleted()) {
                PostsFragment.checkUpsFor(host, postlist);
            } else {
                PostsFragment.showPostsFor(host, postlist);
            }
    }

    @Override
    public void onRequestFailure(TerenError error) {
        if (host.isAdded() && cursor == host.getOlderCursor()) {
            // A 401 logs the user out. The null list still goes to appendPosts, so paging stops
            // and the refresh completes.
            if (error.getStatusCode() == 401)
                ((BaseActionBarActivity) host.getActivity()).forceLogout();
            PostsFragment.showPostsFor(host, null);
        }
    }
}
