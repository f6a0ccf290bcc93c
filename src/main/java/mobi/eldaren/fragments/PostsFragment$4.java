package mobi.eldaren.fragments;

import android.view.View;

import mobi.eldaren.activities.BaseActionBarActivity;

/**
 * Opens search, but only when the host is a BaseActionBarActivity.
 */
class PostsFragment$4 implements android.view.View.OnClickListener {
    final PostsFragment host;

    PostsFragment$4(PostsFragment postsfragment) {
        super();
        host = postsfragment;
    }

    @Override
    public void onClick(View v) {
        if (host.getActivity() instanceof BaseActionBarActivity)
            ((BaseActionBarActivity) host.getActivity()).startSearchActivity();
    }
}
