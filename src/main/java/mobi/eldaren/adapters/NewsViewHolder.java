/*
 * Caches a news group row's container, description, period, avatar and collapsed layout so a
 * recycled row skips findViewById lookups.
 */
package mobi.eldaren.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one news group row and keeps the owning adapter. The adapter fills the fields
 * when it inflates the row.
 */
public class NewsViewHolder {
    /**
     * Package-private and final, set once by the constructor, so package code can reach the
     * adapter from a row's holder.
     */
    final NewsAdapter adapter;
    public View groupContainer;
    public TextView descriptionView;
    public TextView periodView;
    public NetworkImageView avatarView;
    public LinearLayout collapsedLayout;

    public NewsViewHolder(NewsAdapter adapter) {
        this.adapter = adapter;
    }
}
