/*
 * Caches a chat row's avatar, name, message, time and badge views so a recycled row skips
 * findViewById lookups.
 */
package mobi.eldaren.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one chat message row and keeps the owning adapter. The adapter fills the
 * fields when it inflates the row.
 */
public class ChatViewHolder {
    /**
     * Package-private and final, set once by the constructor, so package code can reach the
     * adapter from a row's holder.
     */
    final ChatAdapter adapter;
    public NetworkImageView avatar;
    public TextView username;
    public TextView message;
    public TextView time;
    public ImageView badge;

    public ChatViewHolder(ChatAdapter adapter) {
        this.adapter = adapter;
    }
}
