/*
 * Shows live broadcast comments in a ListView; each row has an optional minute mark, HTML text and
 * an optional action photo. New comments arrive through addList, which appends only those not
 * already present, or through prependItem, which puts one new comment at the top. getLastId gives
 * the id of the bottom comment. Duplicate checks rely on the list's contains, and therefore on the
 * comment type's equals.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.models.BroadcastComment;
import mobi.eldaren.models.BroadcastCommentsList;
import mobi.eldaren.util.ImageHelper;

public class LiveblogAdapter extends BaseAdapter {
    private BroadcastCommentsList comments;

    private Context context;
    private LayoutInflater inflater;

    public LiveblogAdapter(Context context){

        this.inflater = LayoutInflater.from(context);
        this.comments = new BroadcastCommentsList();
        this.context = context;
    }

    public BroadcastCommentsList getList() {
        return comments;
    }

    public void setList(BroadcastCommentsList comments) {

        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addList(BroadcastCommentsList liveList) {

        // The list refreshes only if at least one comment was new, so a batch made up entirely of
        // known comments causes no redraw.
        boolean added = false;
        for (BroadcastComment item : liveList) {

            if (!comments.contains(item)) {
                comments.add(item);
                added = true;
            }
        }

        if (added)
            notifyDataSetChanged();
    }

    public void prependItem(BroadcastComment item) {

        // A duplicate is dropped without any notice.
        if (!comments.contains(item)) {

            comments.add(0, item);
            notifyDataSetChanged();
        }
    }

    public void clearList() {

        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns an empty string when there are no comments; otherwise the id of the last item, so
     * for comments a, b, c it is c's id.
     */
    public String getLastId() {

        return comments.size() > 0 ? comments.get(comments.size() - 1).id : "";
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public BroadcastComment getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view = convertView;
        LiveblogViewHolder holder;

        if (view == null)  {

            holder = new LiveblogViewHolder();
            view = inflater.inflate(R.layout.liveblog_item,viewGroup,false);
            holder.time = (TextView) view.findViewById(R.id.liveblog_item_time);
            holder.text = (TextView) view.findViewById(R.id.liveblog_item_text);
            holder.image = (NetworkImageView) view.findViewById(R.id.liveblot_item_image);
            holder.imageFrame = view.findViewById(R.id.liveblob_item_image_frame);

            view.setTag(holder);
        }
        else
            holder = (LiveblogViewHolder) view.getTag();
        // A time of zero counts as no minute and hides the label; otherwise the label shows the
        // bolded minute followed by min, for example 45 min.
        if (comments.get(i).time != 0) {

            holder.time.setText(Html.fromHtml("<strong>" + comments.get(i).time + "</strong>" + " min"));
            holder.time.setVisibility(View.VISIBLE);
        }
        else
            holder.time.setVisibility(View.GONE);

        // Comment text is HTML and is rendered as styled text.
        holder.text.setText(Html.fromHtml(comments.get(i).text));

        // The image and its frame are shown only when the comment has an action with a photo URL;
        // otherwise both are hidden, so a recycled row loses any old image.
        if (comments.get(i).action != null && !TextUtils.isEmpty(comments.get(i).action.photoUrl)) {
            ImageHelper.loadImage(comments.get(i).action.photoUrl, 0,  holder.image);
            holder.image.setVisibility(View.VISIBLE);
            holder.imageFrame.setVisibility(View.VISIBLE);
        }
        else {
            holder.imageFrame.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
        }

        return view;
    }
}
