/*
 * Displays the users picked for a chat invite as a grouped list, with separate layouts for the
 * first, middle, last and single rows. addItem and removeItem change one entry at a time and tell
 * an optional UserListener after refreshing, while setList and addList change entries without
 * telling it. Rows for users whose chatSelected flag is false show a remove icon that calls
 * removeItem for that user.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class ChatInviteAdapter extends BaseAdapter {

    private UserList users;
    private LayoutInflater inflater;
    private Context context;

    final int viewTypeFirst = 0;
    final int viewTypeMiddle = 1;
    final int viewTypeLast = 2;
    final int viewTypeSingle = 3;

    public ChatInviteAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.users = new UserList();
    }

    /**
     * Copies entries into the adapter's own list, so the caller's UserList is not held.
     */
    public void setList(UserList users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    public void addList(UserList newUsers) {
        // No duplicate check here, unlike addItem.
        this.users.addAll(newUsers);
        notifyDataSetChanged();
    }

    public UserList getList() {
        return this.users;
    }

    public void addItem(User user) {
        // A user already present is ignored, and the listener is not called.
        if (!users.contains(user)) {
            users.add(user);
            notifyDataSetChanged();
            if (userListener != null) {
                userListener.onUserAdded(user);
            }
        }
    }

    public void removeItem(User user) {
        if (users.contains(user)) {
            users.remove(user);
            notifyDataSetChanged();
            if (userListener != null) {
                userListener.onUserDeleted(user);
            }
        }
    }

    public long getLastId() {
        // Returns 0 when the list is empty; otherwise it returns the id of the last user.
        return users.size() == 0 ? 0 : users.get(users.size() - 1).id;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four layouts, one for each of the type constants above.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 users, position 0 is first, 1 is middle and 2 is last; with 1 user it is single.
        // A row's type changes as the list grows, for example a sole user moves from single to
        // first once a second user is added.
        if (users.size() == 1) return viewTypeSingle;
        return position == 0 ? viewTypeFirst : position == users.size() - 1 ? viewTypeLast : viewTypeMiddle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatInviteAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new ChatInviteAdapter.ViewHolder();
            if (getItemViewType(position) == viewTypeSingle) {
                convertView = inflater.inflate(R.layout.invite_item, parent, false);
            } else if (getItemViewType(position) == viewTypeFirst) {
                convertView = inflater.inflate(R.layout.invite_item_top, parent, false);
            } else if (getItemViewType(position) == viewTypeLast) {
                convertView = inflater.inflate(R.layout.invite_item_bottom, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.invite_item_middle, parent, false);
            }

            holder.user_avatar = (NetworkImageView) convertView.findViewById(R.id.user_avatar);
            holder.user_username = (TextView) convertView.findViewById(R.id.username);
            holder.remove_user = (ImageView) convertView.findViewById(R.id.remove_user);

            convertView.setTag(holder);
        } else {
            holder = (ChatInviteAdapter.ViewHolder) convertView.getTag();
        }

        // The url check reads the same element as user, so both refer to this row's user.
        final User user = users.get(position);
        if (!TextUtils.isEmpty(users.get(position).profilePhotoUrl)) {
            ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.default_user_avatar, holder.user_avatar);
        } else {
            holder.user_avatar.setImageResource(R.drawable.default_user_avatar);
        }

        UserHepler.formatUsername(holder.user_username, user);
        // A user with chatSelected set gets no remove icon, and its click handler is cleared so a
        // recycled row keeps none from an earlier user.
        if (!user.chatSelected) {
            holder.remove_user.setVisibility(View.VISIBLE);
            holder.remove_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing through the row goes through removeItem, so the listener's
                    // onUserDeleted fires.
                    removeItem(user);
                }
            });
        } else {
            holder.remove_user.setVisibility(View.GONE);
            holder.remove_user.setOnClickListener(null);
        }

        return convertView;
    }


    public static class ViewHolder {
        public NetworkImageView user_avatar;
        public TextView user_username;
        public ImageView remove_user;
    }

    private ChatInviteAdapter.UserListener userListener;

    public interface UserListener {
        void onUserDeleted(User user);

        void onUserAdded(User user);
    }

    public void setUserListener(ChatInviteAdapter.UserListener userListener) {
        this.userListener = userListener;
    }


}
