/*
 * Caches an archive row's views so a recycled row is rebound without findViewById; host and guest
 * fields pair up per side, and code reading it must null-check the fields its row type leaves
 * unset.
 */
package mobi.eldaren.adapters;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one archive row. Which fields are set depends on the row type; the others
 * stay null. The adapter fills the fields when it inflates the row.
 */
public class ArchiveViewHolder {
    public NetworkImageView hostImage;
    public NetworkImageView guestImage;
    public TextView hostName;
    public TextView guestName;
    public TextView hostScore;
    public TextView guestScore;
    public TextView position;
    public TextView points;
    public TextView time;
}
