package unnamed;

import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.adapters.TopicsAdapter$1;

/**
 * Holds the views of one topics row; nothing here assigns them, so each field starts null.
 */
public class TopicsViewHolder {

    public NetworkImageView imageView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView timeView;
    public Button replyButton;
    public Button likeButton;
    public Button shareButton;

    private TopicsViewHolder() {
    }

    /**
     * The second argument is ignored and only selects this public constructor.
     */
    public TopicsViewHolder(TopicsAdapter$1 accessMarker) {
        this();
    }
}
