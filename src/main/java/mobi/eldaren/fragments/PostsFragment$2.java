package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.eldaren.adapters.PostsAdapter;
import mobi.eldaren.models.PostList;

class PostsFragment$2 extends BroadcastReceiver {
    final PostsFragment host;

    PostsFragment$2(PostsFragment postsfragment) {
        super();
        host = postsfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The adapter is rebuilt with the activity context, the post actions listener and the
        // same posts, so rows are redrawn with the updated profile.
        if (host.isAdded() && host.adapter != null) {
            PostList postlist = host.adapter.getList();
            host.adapter = new PostsAdapter(host.getActivity(), host.displayMetrics);
            host.adapter.setPostActionsListener(new PostsFragment$1(host));
            host.listView.setAdapter(host.adapter);
            host.adapter.addList(postlist);
        }
    }
}
