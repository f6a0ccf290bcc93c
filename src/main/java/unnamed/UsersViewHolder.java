package unnamed;

import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.adapters.UsersAdapter;

/**
 * Keeps the owning adapter; the view fields are not set here and start null.
 */
public class UsersViewHolder {
    final UsersAdapter adapter;
    public NetworkImageView avatarView;
    public TextView nameView;
    public TextView rankView;
    public Button followButton;

    public UsersViewHolder(UsersAdapter adapter) {
        this.adapter = adapter;
    }
}
