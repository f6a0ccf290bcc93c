package mobi.eldaren.adapters;

import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one post row. copyrightView is set only for special posts. The adapter fills
 * the fields when it inflates the row.
 */
public class PostViewHolder {
    public TextView textView;
    public TextView usernameView;
    public TextView dateView;
    public TextView copyrightView;
    public NetworkImageView avatarView;
    public NetworkImageView photoView;
    public Button upButton;
    public Button commentButton;
    public Button shareButton;
}
