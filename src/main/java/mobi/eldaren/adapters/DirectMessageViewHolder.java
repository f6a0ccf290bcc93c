/*
 * Caches a direct message row's photo, name, text, time and options button so a recycled row skips
 * findViewById.
 */
package mobi.eldaren.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one direct message row and keeps the owning adapter. The adapter fills the
 * fields when it inflates the row.
 */
public class DirectMessageViewHolder {
    /**
     * Package-private and final, set once by the constructor, so package code can reach the
     * adapter from a row's holder.
     */
    final DirectMessageAdapter adapter;
    public NetworkImageView userPhoto;
    public TextView username;
    public TextView text;
    public TextView time;
    public ImageView optionsButton;

    public DirectMessageViewHolder(DirectMessageAdapter adapter) {
        this.adapter = adapter;
    }
}
