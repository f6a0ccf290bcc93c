package unnamed;

import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.adapters.UsersAdapter;
import mobi.eldaren.adapters.UsersAdapter$1;

/**
 * Keeps the owning adapter; the view fields are not set here and start null.
 */
public class UsersViewHolder {
    final UsersAdapter adapter;
    public NetworkImageView avatarView;
    public TextView nameView;
    public TextView rankView;
    public Button followButton;

    private UsersViewHolder(UsersAdapter adapter2) {
        adapter = adapter2;
    }

    /**
     * The second argument is ignored; construction only stores the adapter.
     */
    public UsersViewHolder(UsersAdapter adapter2, UsersAdapter$1 accessMarker) {
        this(adapter2);
    }
}
