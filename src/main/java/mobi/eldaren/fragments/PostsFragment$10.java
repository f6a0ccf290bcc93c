package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.Post;

/**
 * Listens for "mobi.eldaren.postBroadcast". The "action" extra says what happened to the post.
 */
class PostsFragment$10 extends BroadcastReceiver {
    final PostsFragment host;

    PostsFragment$10(PostsFragment postsfragment) {
        super();
        host = postsfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Post post = intent.getParcelableExtra("post");
            String action = intent.getStringExtra("action");
            boolean share = intent.getBooleanExtra("share", false);
            // With a post, only the published and deleted actions are handled. Without one, only
            // the publish failure is.
            if (post != null) {
                if ("mobi.eldaren.postPublished".equalsIgnoreCase(action)) {
                    if (host.tracker != null)
                        host.tracker.send(MapBuilder.createEvent("post_action", "publich_post", "post_published", null).build());
                    // Published posts are prepended and optionally shared only in the timeline.
                    if (host.timeline) {
                        if (host.adapter != null)
                            host.adapter.prependItem(post);
                        if (share)
                            ((BaseActionBarActivity) host.getActivity()).sharePost(post);
                    }
                } else if ("mobi.eldaren.postDeleted".equalsIgnoreCase(action)) {
                    if (host.tracker != null)
                        host.tracker.send(MapBuilder.createEvent("post_action", "publich_post", "post_deleted", null).build());
                    // Deletions are removed from every list, not just the timeline.
                    if (host.adapter != null)
                        host.adapter.removeItem(post);
                }
            } else if ("mobi.eldaren.postPublishedFailed".equalsIgnoreCase(action)) {
                if (host.tracker != null)
                    host.tracker.send(MapBuilder.createEvent("post_action", "publish_post", "post_publish_failed", null).build());
                if (host.timeline) {
                    // A 403 status shows the ban dialog. Any other failure shows a long toast.
                    if (intent.getIntExtra("status", 0) == 403)
                        ((BaseActionBarActivity) host.getActivity()).showAlertDialog(host.getString(R.string.error_403), null, "BAN_USER_DIALOG");
                    else
                        Toast.makeText(host.getActivity(), host.getString(R.string.error_post_message), 1).show();
                }
            }
        } catch (Exception e) {
            // Any exception is caught and printed, including a host that is not a
            // BaseActionBarActivity, so a bad broadcast cannot crash the app.
            e.printStackTrace();
        }
    }
}
