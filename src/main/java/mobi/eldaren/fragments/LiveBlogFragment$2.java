package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.eldaren.models.BroadcastComment;

class LiveBlogFragment$2 extends BroadcastReceiver {
    final LiveBlogFragment fragment;

    LiveBlogFragment$2(final LiveBlogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getParcelableExtra("broadcast_comment") != null) {
                if (fragment.adapter != null) {
                    fragment.adapter.prependItem((BroadcastComment) intent.getParcelableExtra("broadcast_comment"));
                }
            }
        } catch (Exception no_id) {
            no_id.printStackTrace();
        }
    }
}
