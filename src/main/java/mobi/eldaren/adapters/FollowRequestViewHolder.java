/*
 * Caches a follow request row's picture, name and its accept and deny buttons, so a recycled row
 * is rebound without looking them up again.
 */
package mobi.eldaren.adapters;

import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one follow request row. The adapter fills the fields when it inflates the
 * row.
 */
public class FollowRequestViewHolder {
    public NetworkImageView picture;
    public TextView name;
    public Button acceptButton;
    public Button denyButton;

    public FollowRequestViewHolder() {
    }
}
