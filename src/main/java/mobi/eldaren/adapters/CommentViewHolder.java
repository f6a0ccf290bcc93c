/*
 * Caches a comment row's views, including its outer container and the options button, so a
 * recycled row skips findViewById lookups.
 */
package mobi.eldaren.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one comment row and keeps the owning adapter. The adapter fills the fields
 * when it inflates the row.
 */
public class CommentViewHolder {
    /**
     * Package-private and final, set once by the constructor, so package code can reach the
     * adapter from a row's holder.
     */
    final CommentsAdapter adapter;
    public View container;
    public NetworkImageView userPhoto;
    public TextView username;
    public TextView text;
    public TextView time;
    public ImageView optionsButton;

    public CommentViewHolder(CommentsAdapter adapter) {
        this.adapter = adapter;
    }
}
