/*
 * Plain holder of public references to one topic row's network image, its title, subtitle and time
 * text, and its reply, like and share buttons.
 */
package mobi.eldaren.adapters;

import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class TopicsViewHolder {

    public NetworkImageView imageView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView timeView;
    public Button replyButton;
    public Button likeButton;
    public Button shareButton;

    public TopicsViewHolder() {
    }
}
