/*
 * Shows chat messages in two row layouts: one for messages whose author id equals the current
 * user's id, captured at construction, and one for all others. setList replaces the held
 * ChatResponse, addList appends only messages not already present, addItem puts a single new
 * message at the top, and getLastId reports the id of the final entry. Each bound row hides the
 * badge, formats the username, loads or defaults the avatar, and writes a friendly time. When a
 * UserListener is set, the row also attaches an avatar click that reports the author to it.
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
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.ChatMessage;
import mobi.eldaren.models.ChatResponse;
import mobi.eldaren.models.User;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class ChatAdapter extends BaseAdapter {

    private ChatResponse messages;
    private LayoutInflater inflater;
    private Context context;

    private final int viewTypeOwn = 0;
    private final int viewTypeOther = 1;

    /**
     * Read once in the constructor, so it does not follow a later change of current user; the
     * constructor needs a current user to exist.
     */
    private long currentUserId;

    public ChatAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages = new ChatResponse();

        currentUserId = TerenApp.getApp().getCurrentUser().id;
    }

    public void setList(ChatResponse messages) {
        // Keeps the given object, so later addList, addItem and removeItem calls also change the
        // caller's list.
        this.messages = messages;
        notifyDataSetChanged();
    }

    public ChatResponse getList() {
        return this.messages;
    }

    public void addList(ChatResponse newMessages) {
        boolean changed = false;
        // Null or empty input changes nothing and skips the refresh.
        if (newMessages != null && newMessages.size() > 0) {
            for (ChatMessage message : newMessages) {
                // Each message is appended only if contains does not find it, so a repeated page
                // adds nothing, and notify fires once and only when something was added.
                if (!messages.contains(message)) {
                    messages.add(message);
                    changed = true;
                }
            }
        }

        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        messages.clear();
        // Invalidated rather than changed, telling the list that the old data set is no longer
        // valid.
        notifyDataSetInvalidated();
    }

    public void addItem(ChatMessage message){
        if(!messages.contains(message)){
            // addItem inserts at index 0 while addList appends, so getLastId always reads from the
            // end that addList extends.
            messages.add(0, message);
            notifyDataSetChanged();
        }
    }

    public void removeItem(ChatMessage message){
        if(messages.contains(message)){
            messages.remove(message);
            notifyDataSetChanged();
        }
    }

    public String getLastId() {
        // Returns null when the list is empty; otherwise it returns the id of the last element.
        return messages.size() == 0 ? null : messages.get(messages.size() - 1).id;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message's hashCode, not a value derived from its position.
        return messages.get(position).hashCode();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the author id with the id captured in the constructor; each message must carry
        // a non-null user.
        return currentUserId == messages.get(position).user.id ? viewTypeOwn : viewTypeOther;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        if (convertView == null) {
            holder = new ChatViewHolder(this);
            if (getItemViewType(position) == viewTypeOwn) {
                convertView = inflater.inflate(R.layout.chat_item_mine, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.chat_item_other, parent, false);
            }

            holder.avatar = (NetworkImageView) convertView.findViewById(R.id.comment_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.comments_username);
            holder.message = (TextView) convertView.findViewById(R.id.comments_text);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.badge = (ImageView) convertView.findViewById(R.id.comment_options);

            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        // The badge is hidden on every bind, including recycled rows.
        holder.badge.setVisibility(View.GONE);
        final User user = messages.get(position).user;
        UserHepler.formatUsername(holder.username, user);
        holder.message.setText(messages.get(position).text);

        if (!TextUtils.isEmpty(user.profilePhotoUrl)) {
            ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.default_user_avatar, holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.default_chat_avatar);
        }

        // When a listener is set, each bind attaches a new click handler that captures this row's
        // user.
        if(userListener != null){
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userListener.onUserClicked(user);
                }
            });
        }

        // A date that cannot be formatted is printed and leaves the time empty, and the rest of
        // the row still binds.
        try {
            holder.time.setText(DateHelper.getFriendlyTime(messages.get(position).date));
        } catch (Exception e) {
            e.printStackTrace();
            holder.time.setText("");
        }
        return convertView;
    }

    /**
     * Optional; while null, getView does not attach avatar clicks.
     */
    ChatAdapter.UserListener userListener;

    public interface UserListener {
        void onUserClicked(User user);
    }

    public void setUserListener(ChatAdapter.UserListener userListener) {
        this.userListener = userListener;
    }



}
