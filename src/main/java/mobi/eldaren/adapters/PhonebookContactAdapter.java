/*
 * Renders SearchActivity's contact list, reading it afresh through SearchActivity.getContacts on
 * every count and item call, so the activity owns the data and this adapter keeps no copy. getView
 * splits rows by type: headers show only the entry's name, while contact rows bind avatar, name,
 * label and a status button through bindButton. A tap on that button reaches onButtonClick, which
 * marks the contact as waiting and asks the activity to follow or unfollow; the activity later
 * changes the status and the waiting flag, and a refresh rebinds the button.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.activities.SearchActivity;
import mobi.eldaren.models.PhonebookContact;
import mobi.eldaren.models.Relationship;
import mobi.eldaren.util.ImageHelper;

/**
 * Rows of the Find Friends screen, taken from SearchActivity's contact list: section headers and
 * contacts. A contact row shows the user, the name from the phone book as a label, and a button
 * for its status: follow, following (unfollows), pending (does nothing) or invite (opens an SMS).
 * Follow results come back through SearchActivity's OnUserFollow... callbacks, which update the
 * contact and notify this adapter.
 */
public class PhonebookContactAdapter extends BaseAdapter {
    /**
     * Header entries are not clickable (see isEnabled) and keep their own pool of recycled views.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final SearchActivity activity;
    private final LayoutInflater inflater;

    public PhonebookContactAdapter(Context context, SearchActivity activity) {
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return SearchActivity.getContacts(activity).size();
    }

    @Override
    public PhonebookContact getItem(int position) {
        return SearchActivity.getContacts(activity).get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id moves to another contact when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep header and contact views in separate recycle pools, so a convertView
        // reaching the contact branch always carries a ContactViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).itemType == PhonebookContact.ItemType.HEADER ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only contact rows react to list taps; headers are plain separators.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhonebookContact contact = getItem(position);

        if (getItemViewType(position) == TYPE_HEADER) {
            // Header rows have no holder, so their text view is looked up on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.phonebook_contact_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.header_text)).setText(contact.name);
            return convertView;
        }

        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phonebook_contact_item, parent, false);
            holder = new ContactViewHolder();
            holder.avatar = (NetworkImageView) convertView.findViewById(R.id.user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.username);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.button = (Button) convertView.findViewById(R.id.follow_btn);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Contacts without an app user or a photo get the default image set directly, replacing
        // whatever a recycled row showed before.
        if (contact.user != null && !TextUtils.isEmpty(contact.user.profilePhotoUrl)) {
            ImageHelper.loadImage(contact.user.profilePhotoUrl, R.drawable.ic_default_avatar, holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        holder.name.setText(contact.name);
        // The label is the name the contact has in the phone book, when there is one.
        if (!TextUtils.isEmpty(contact.label)) {
            holder.label.setText(contact.label);
            holder.label.setVisibility(View.VISIBLE);
        } else {
            holder.label.setVisibility(View.GONE);
        }

        bindButton(holder.button, contact);

        // Set on every bind so it captures this row's contact; a recycled view would otherwise
        // open the earlier contact. Rows without an app user ignore the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.user != null) {
                    activity.loadProfile(contact.user);
                }
            }
        });
        return convertView;
    }

    private void bindButton(Button button, final PhonebookContact contact) {
        // Example: FOLLOW_PENDING shows the pending text and style. The default branch covers
        // INVITE and any status not listed.
        switch (contact.status) {
            case FOLLOWING:
                button.setText(R.string.following);
                button.setBackgroundResource(R.drawable.follow_button_followed);
                break;
            case FOLLOW_PENDING:
                button.setText(R.string.pending);
                button.setBackgroundResource(R.drawable.follow_button_pending);
                break;
            case FOLLOW:
                button.setText(R.string.follow);
                button.setBackgroundResource(R.drawable.follow_button);
                break;
            default:
                button.setText(R.string.phonebook_invite);
                button.setBackgroundResource(R.drawable.follow_button);
                break;
        }
        // While a follow request is on its way the button waits for the answer.
        button.setEnabled(!contact.request_pending);
        // Rebound each time for the same reason as the row listener: the view may now show another
        // contact.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(contact);
            }
        });
    }

    final void onButtonClick(PhonebookContact contact) {
        // Invites need no app user; with no number the URI is just "sms:" with no recipient, and
        // the body holds the invite text.
        if (contact.status == PhonebookContact.ContactStatus.INVITE) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + (contact.msisdn != null ? contact.msisdn : "")));
            intent.putExtra("sms_body", context.getString(R.string.phonebook_invite_text));
            context.startActivity(intent);
            return;
        }
        // A pending status makes the tap do nothing.
        if (contact.status == PhonebookContact.ContactStatus.FOLLOW_PENDING) {
            return;
        }
        // Phone book matches come without a relationship; followUser and unfollowUser need one.
        if (contact.user.relationship == null) {
            contact.user.relationship = new Relationship();
            // Seeded from the current status: true for FOLLOWING, false for FOLLOW.
            contact.user.relationship.following = contact.status == PhonebookContact.ContactStatus.FOLLOWING;
        }
        // Set before the call and refreshed at once, so bindButton disables the button and a
        // second tap cannot send a duplicate request; clearing the flag is left to the activity's
        // callbacks.
        contact.request_pending = true;
        notifyDataSetChanged();
        // FOLLOWING unfollows; FOLLOW, and any other status that gets this far, follows.
        if (contact.status == PhonebookContact.ContactStatus.FOLLOWING) {
            activity.unfollowUser(contact.user);
        } else {
            activity.followUser(contact.user);
        }
    }

    /**
     * Views of one contact row, kept in the row's tag so a recycled row skips the lookups.
     */
    static class ContactViewHolder {
        NetworkImageView avatar;
        TextView name;
        TextView label;
        Button button;
    }
}
