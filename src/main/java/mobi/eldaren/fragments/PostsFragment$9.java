package mobi.eldaren.fragments;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.Post;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Handles the result of removing an up.
 */
class PostsFragment$9 implements RequestListener<Integer> {
    final PostsFragment host;
    final Post post;

    PostsFragment$9(PostsFragment postsfragment, Post post) {
        super();
        host = postsfragment;
        this.post = post;
    }

    @Override
    public void onRequestSuccess(Integer data) {
        handleUnupSuccess(data);
    }

    public void handleUnupSuccess(Integer data) {
        if (host.isAdded()) {
            // This mirrors the up listener: pendingup clears and the count drops by one locally.
            // Example: 5 ups becomes 4.
            post.pendingup = false;
            post.upped = false;
            post.stats.upCount--;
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
