/*
 * Shows direct conversations as rows with the other participant's avatar and name and the last
 * message's text and time. addList replaces all content, and removeConversation drops a single
 * entry. setEditMode shows or hides a delete button on every row and redraws. Tapping a delete
 * button hands that row's conversation to the DirectConversationListener registered through
 * setDirectConversationListener.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.models.DirectConversation;
import mobi.eldaren.models.DirectConversationList;
import mobi.eldaren.models.DirectMessage;
import mobi.eldaren.models.User;
import mobi.eldaren.util.DMHelper;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class ConversationsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private DirectConversationList conversations;

    ConversationsAdapter.DirectConversationListener listener;
    public boolean editMode;


    public ConversationsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.conversations = new DirectConversationList();
    }

    /**
     * Replaces the contents and redraws the list.
     */
    public void addList(DirectConversationList list) {
        // clearList sends no notification, so the single notify after the refill covers both
        // steps.
        this.clearList();
        this.conversations.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Looks the item up by indexOf and removes it by index. The redraw runs even when the item was
     * not present.
     */
    public void removeConversation(DirectConversation item) {


        if (conversations.contains(item)) {
            conversations.remove(conversations.indexOf(item));
        }

        notifyDataSetChanged();
    }


    /**
     * Does not notify, so a caller using it alone sees no redraw until some later change.
     */
    public void clearList() {
        this.conversations.clear();
    }

    @Override
    public int getCount() {
        return this.conversations.size();
    }

    @Override
    public DirectConversation getItem(int position) {
        return this.conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ConversationsAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ConversationsAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.conversation_item, viewGroup, false);
            viewHolder.conversation_avatar = (NetworkImageView) convertView.findViewById(R.id.conversation_avatar);
            viewHolder.conversation_username = (TextView) convertView.findViewById(R.id.conversation_username);
            viewHolder.conversation_time = (TextView) convertView.findViewById(R.id.conversation_time);
            viewHolder.conversation_text = (TextView) convertView.findViewById(R.id.conversation_text);
            viewHolder.delete_btn = (ImageButton) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ConversationsAdapter.ViewHolder) convertView.getTag();

        // Kept final so the delete listener captures the conversation bound at this position.
        final DirectConversation conversation = conversations.get(position);
        // The participant returned is dereferenced without a null check.
        User to = DMHelper.getFirstParticipant(conversation);

        // A null URL hides the avatar entirely, but an empty string still goes to loadImage.
        if (to.profilePhotoUrl != null) {
            viewHolder.conversation_avatar.setVisibility(View.VISIBLE);
            ImageHelper.loadImage(to.profilePhotoUrl, R.drawable.default_contact_image, viewHolder.conversation_avatar);
        } else {
            viewHolder.conversation_avatar.setVisibility(View.GONE);
        }
        // With no name the text is cleared, so a recycled row does not keep the old name.
        if (to.name != null) {
            UserHepler.formatUsername(viewHolder.conversation_username, to);
        } else {
            viewHolder.conversation_username.setText("");
        }

        DirectMessage lastMessage = conversation.lastMessage;
        // The conversation is expected to carry a last message, because its text and date are read
        // directly.
        viewHolder.conversation_text.setText(lastMessage.text);

        // A date formatting failure is printed, and the row is still returned.
        try {
            viewHolder.conversation_time.setText(DateHelper.getFriendlyTime(lastMessage.date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writing the public editMode field directly does not redraw, whereas setEditMode does.
        if (editMode) {
            viewHolder.delete_btn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete_btn.setVisibility(View.GONE);

        }
        // The handler is attached even while the button is hidden, and it does nothing until a
        // listener is set.
        viewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.deleteConversation(conversation);

                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public NetworkImageView conversation_avatar;
        public TextView conversation_time;
        public TextView conversation_text;
        public TextView conversation_username;
        public ImageButton delete_btn;


    }

    public interface DirectConversationListener {

        void deleteConversation(DirectConversation item);

    }

    public void setDirectConversationListener(ConversationsAdapter.DirectConversationListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
