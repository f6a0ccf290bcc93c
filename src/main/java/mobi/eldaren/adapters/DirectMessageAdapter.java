/*
 * Shows the direct messages of a conversation in two layouts, chosen by whether a message's sender
 * is the user who was current when the adapter was created. It reuses the comment row layouts and
 * hides their options button. addList can clear first and then either prepend or append a page,
 * skipping messages already held, and notifies only when something was added. getLastId reports
 * the id of the message at index 0, or null when none are held.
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

import java.util.Collections;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.DirectMessage;
import mobi.eldaren.models.DirectMessageList;
import mobi.eldaren.models.User;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class DirectMessageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private DirectMessageList messages;
    private long currentUserId;

    private final int OWN_VIEW_TYPE = 0;
    private final int OTHER_VIEW_TYPE = 1;

    public DirectMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages = new DirectMessageList();
        // The current user must exist when the adapter is built, since its id is read here once
        // and never refreshed.
        currentUserId = TerenApp.getApp().getCurrentUser().id;
    }

    public void setList(DirectMessageList list) {
        this.messages = list;
        this.notifyDataSetChanged();
    }

    public DirectMessageList getList() {
        return this.messages;
    }

    public void addList(DirectMessageList list, boolean clear, boolean prepend) {
        boolean modif = false;
        if
                (list != null && list.size() > 0) {
            // Only a clearing load reverses the page, and reverse reorders the caller's list. With
            // clear and append, page [m3,m2,m1] is reversed and ends as [m1,m2,m3]; with clear and
            // prepend, each message goes to index 0, so the result is [m3,m2,m1] again.
            if (clear) {
                messages.clear();
                Collections.reverse(list);
            }
            for (DirectMessage item : list) {
                if (!messages.contains(item)) {
                    // Prepending inserts messages one at a time, so page [a,b] without clear ends
                    // as [b,a,old...].
                    if (prepend) {
                        messages.add(0, item);
                    } else {
                        messages.add(item);

                    }

                    modif = true;
                }
            }
        }
        // A page made up only of duplicates triggers no redraw.
        if (modif)
            this.notifyDataSetChanged();
    }

    public void clearList() {
        messages.clear();
        this.notifyDataSetInvalidated();
    }

    /**
     * Unlike addList, a single message is always appended at the end and is skipped if already
     * present.
     */
    public void addItem(DirectMessage message) {
        if (!messages.contains(message)) {
            messages.add(message);
            this.notifyDataSetChanged();
        }
    }

    public void removeItem(DirectMessage message) {
        if (messages.contains(message)) {
            messages.remove(message);
            this.notifyDataSetChanged();
        }
    }

    /**
     * After older pages have been prepended, index 0 holds the last message inserted at the front.
     */
    public String getLastId() {
        return messages.size() == 0 ? null : messages.get(0).id;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public DirectMessage getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message id must be non-null, since its hashCode becomes the row id.
        return messages.get(position).id.hashCode();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares against the id captured in the constructor, not the current user at call time.
        return (currentUserId== messages.get(position).user.id) ? OWN_VIEW_TYPE : OTHER_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DirectMessageViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DirectMessageViewHolder(this);
            if (getItemViewType(position) == OWN_VIEW_TYPE) {
                // Both layouts must provide every id read below, because one holder type is filled
                // from either.
                convertView = inflater.inflate(R.layout.comment_item, viewGroup, false);
            } else {
                convertView = inflater.inflate(R.layout.notification_item, viewGroup, false);
            }

            viewHolder.userPhoto = (NetworkImageView) convertView.findViewById(R.id.notification_user_profile_photo);
            viewHolder.username = (TextView) convertView.findViewById(R.id.notification_username);
            viewHolder.text = (TextView) convertView.findViewById(R.id.notification_text);
            viewHolder.time = (TextView) convertView.findViewById(R.id.notification_time);
            viewHolder.optionsButton = (ImageView) convertView.findViewById(R.id.comment_options_btn);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (DirectMessageViewHolder) convertView.getTag();

        // Hidden on every bind, so direct messages never show the options button.
        viewHolder.optionsButton.setVisibility(View.GONE);

        User author = messages.get(position).user;
        UserHepler.formatUsername(viewHolder.username, author);
        viewHolder.text.setText(messages.get(position).text);

        // While a photo loads the contact placeholder is used, and an empty or null URL shows the
        // default avatar instead.
        if (!TextUtils.isEmpty(author.profilePhotoUrl)) {
            ImageHelper.loadImage(author.profilePhotoUrl, R.drawable.default_contact_image, viewHolder.userPhoto);
        } else
            viewHolder.userPhoto.setImageResource(R.drawable.default_avatar);
        // A date formatting failure is printed, and the row is still returned.
        try {
            viewHolder.time.setText(DateHelper.getFriendlyTime(messages.get(position).date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
