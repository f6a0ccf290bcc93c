/*
 * Binds a CommentsList to list rows, using one of two layouts depending on whether a comment's
 * author is the app's current user. Callers load data through setList, addList, addItem and
 * removeItem, and each of these notifies the list when it changes something. addList treats a page
 * arriving at an empty adapter as the first page and appends it in order; any later page is
 * inserted at the front. Taps on a row's avatar or options button are forwarded to the
 * CommentsListListener registered through setCommentListListener.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import mobi.eldaren.models.Comment;
import mobi.eldaren.models.CommentsList;
import mobi.eldaren.models.User;
import mobi.eldaren.util.CommentHelper;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class CommentsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    CommentsAdapter.CommentsListListener listener;
    CommentsList comments;
    private long userId;
    private long lastId;

    private final int OWN_VIEW_TYPE = 0;
    private final int OTHER_VIEW_TYPE = 1;

    public CommentsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.comments = new CommentsList();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setList(CommentsList list) {
        this.comments = list;
        this.notifyDataSetChanged();
    }

    public CommentsList getList() {
        return this.comments;
    }

    public void addList(CommentsList list) {
        boolean modif = false;
        if (list != null && list.size() > 0) {
            // lastId is read from the page's first element as delivered, before any reversal
            // below, so getLastId reports that element and not the top row.
            lastId = list.get(0).id;
            // With nothing loaded, items are appended in delivery order, and contains skips any
            // already present by Comment equality.
            if(comments.size() == 0) {
                for (Comment item : list) {
                    if (!comments.contains(item)) {
                        comments.add(item);
                        modif = true;
                    }
                }
            }
            else {
                // Older pages are prepended, keeping their order
                Collections.reverse(list);
                // Collections.reverse reorders the caller's list itself. Each item is then
                // inserted at index 0, which restores the page order above the existing rows: page
                // [a,b,c] becomes [c,b,a], then c, b and a are inserted in turn, leaving
                // [a,b,c,old...].
                for (Comment item : list) {
                    if (!comments.contains(item)) {
                        comments.add(0, item);
                        modif = true;
                    }
                }
            }
        }
        // A page made up only of duplicates adds nothing and triggers no redraw.
        if(modif)
            this.notifyDataSetChanged();
    }

    public void clearList() {
        comments.clear();
        this.notifyDataSetInvalidated();
    }

    /**
     * Appends without the duplicate check that addList applies.
     */
    public void addItem(Comment comment) {
        comments.add(comment);
        this.notifyDataSetChanged();
    }

    public void removeItem(Comment comment) {
        if(comments.contains(comment)) {
            comments.remove(comment);
            this.notifyDataSetChanged();
        }
    }

    public long getLastId() {
        return lastId;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from Comment.hashCode, not from the comment's id field.
        return comments.get(i).hashCode();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The current user is looked up from TerenApp on every call, and the author's id is
        // compared against it.
        return (comments.get(position).author.id == TerenApp.getApp().getCurrentUser().id) ? OWN_VIEW_TYPE : OTHER_VIEW_TYPE;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        CommentViewHolder viewHolder;

        // With two view types, a recycled view only comes from rows of the same type, so the
        // holder in its tag matches the layout that the row needs.
        if (v == null) {
            viewHolder = new CommentViewHolder(this);
            if (getItemViewType(i) == OWN_VIEW_TYPE) {
                // Both layouts must contain every id looked up below, because the same holder
                // fields are filled from either one.
                v = inflater.inflate(R.layout.comment_item, null);
            } else {
                v = inflater.inflate(R.layout.notification_item, null);
            }

            viewHolder.container = v.findViewById(R.id.container);
            viewHolder.userPhoto = (NetworkImageView) v.findViewById(R.id.notification_user_profile_photo);
            viewHolder.username = (TextView) v.findViewById(R.id.notification_username);
            viewHolder.text = (TextView) v.findViewById(R.id.notification_text);
            viewHolder.optionsButton = (ImageView) v.findViewById(R.id.comment_options_btn);

            viewHolder.time = (TextView) v.findViewById(R.id.notification_time);
            v.setTag(viewHolder);
        } else
            viewHolder = (CommentViewHolder) v.getTag();

        UserHepler.formatUsername(viewHolder.username, comments.get(i).author);

        // LinkMovementMethod makes any link spans in the parsed text respond to taps, and a mask
        // of 0 stops the TextView from adding links of its own.
        viewHolder.text.setText(CommentHelper.parseComment(comments.get(i).text));
        viewHolder.text.setAutoLinkMask(0);
        viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());

        // A null or empty URL sets the default avatar directly, so a recycled row does not keep
        // the previous author's photo.
        if(!TextUtils.isEmpty(comments.get(i).author.profilePhotoUrl))
            ImageHelper.loadImage(comments.get(i).author.profilePhotoUrl, R.drawable.default_avatar, viewHolder.userPhoto);
        else
            viewHolder.userPhoto.setImageResource(R.drawable.default_avatar);

        // Authors with id 0 get no click handler, and clearing it stops a recycled row from
        // keeping the previous author's handler.
        if (comments.get(i).author.id != 0) {
            viewHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so a listener set after the row was
                    // bound still receives the tap.
                    if (listener != null)
                        listener.onUserSelected(comments.get(i).author);
                }
            });
        } else {
            viewHolder.userPhoto.setOnClickListener(null);
        }

        // A formatting failure is only printed, and the row is still returned.
        try {
            viewHolder.time.setText(DateHelper.getFriendlyTime(comments.get(i).date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentOptions(view, comments.get(i));
                }
            }
        });


        return v;
    }

    /**
     * Callbacks for row taps: an avatar tap passes the author, and an options tap passes the
     * clicked view and its comment.
     */
    public interface CommentsListListener {
        void onUserSelected(User user);

        void onCommentOptions(View view, Comment comment);
    }

    public void setCommentListListener(CommentsListListener listener) {
        this.listener = listener;
    }
}
