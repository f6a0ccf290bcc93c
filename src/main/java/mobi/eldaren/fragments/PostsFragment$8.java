package mobi.eldaren.fragments;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.UpWishResponse;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Handles the result of upping a post.
 */
class PostsFragment$8 implements RequestListener<UpWishResponse> {
    final PostsFragment host;
    final Post post;

    PostsFragment$8(PostsFragment postsfragment, Post post) {
        super();
        host = postsfragment;
        this.post = post;
    }

    @Override
    public void onRequestSuccess(UpWishResponse data) {
        handleUpSuccess(data);
    }

    public void handleUpSuccess(UpWishResponse data) {
        if (host.isAdded()) {
            // The count and state change locally instead of being reloaded from the server.
            // Example: 4 ups becomes 5.
            post.pendingup = false;
            post.upped = true;
            post.stats.upCount++;
            host.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailure(TerenError error) {
        // A 401 logs out. Any failure ends the pending state, leaving upped and the count as
        // they were.
        if (host.isAdded()) {
            if (error.getStatusCode() == 401)
                ((BaseActionBarActivity) host.getActivity()).forceLogout();
            post.pendingup = false;
            host.adapter.notifyDataSetChanged();
        }
    }
}
