/*
 * Holds public references to one user row's avatar image, name text, rank text and follow button,
 * plus the UsersAdapter passed in at construction.
 */
package mobi.eldaren.adapters;

import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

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
