package mobi.eldaren.fragments;

import android.widget.Toast;

import java.util.Collections;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.PostList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Handles newer posts. requestNewerPosts does not set loading, so nothing here clears it.
 */
class PostsFragment$6 implements RequestListener<PostList> {
    final PostsFragment host;

    PostsFragment$6(PostsFragment postsfragment) {
        super();
        host = postsfragment;
    }

    @Override
    public void onRequestSuccess(PostList data) {
        handleList(data);
    }

    public void handleList(PostList postlist) {
        if (host.isAdded())
            if (postlist != null) {
                // The order is reversed in place before prepending.
                Collections.reverse(postlist);
                if (TerenApp.getApp().isRegistrationCompleted()) {
                    PostsFragment.checkUpsAndAppendFor(host, postlist, true);
                } else {
                    host.appendPosts(postlist, true);
                }
            }
    }

    @Override
    public void onRequestFailure(TerenError error) {
        // Failures never reach appendPosts. A 401 logs out, and anything else shows a short toast.
        if (host.isAdded())
            if (error.getStatusCode() == 401) {
                ((BaseActionBarActivity) host.getActivity()).forceLogout();
            } else {
                Toast.makeText(host.getActivity().getApplicationContext(), host.getResources().getString(R.string.error_message), 0).show();
            }
    }
}
