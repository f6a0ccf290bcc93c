/*
 * Feeds a ListView of follow requests, choosing one of four row layouts so that the first, last,
 * middle and only rows can be drawn differently. Each row shows the follower's photo and name plus
 * accept and deny buttons, whose state comes from the request's pending flag and status. The list
 * can be replaced, appended to, cleared, or have one request removed, and each of these is
 * followed by a data-change notice. User actions are not handled here; they go to the
 * RequestListListener set with setRequsetListener.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.models.FollowRequest;
import mobi.eldaren.models.FollowRequestList;
import mobi.eldaren.models.User;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class FollowRequestsAdapter extends BaseAdapter {

    /**
     * Backing list, empty at first so getCount is zero before any data arrives. addList,
     * removeRequest and clearList change this list in place, so after setList they act on the
     * caller's list.
     */
    FollowRequestList requests;

    private LayoutInflater inflater;
    private Context context;

    /**
     * View-type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()
     * minus 1.
     */
    final int viewTypeFirst = 0;
    final int viewTypeMiddle = 1;
    final int viewTypeLast = 2;
    final int viewTypeSingle = 3;


    public interface RequestListListener {

        void onAccepted(FollowRequest request);
        void onDenied(FollowRequest request);
        void onUserClicked(User user);
    }


    RequestListListener requestListListener;


    public FollowRequestsAdapter(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requests = new FollowRequestList();
    }

    public void setList(FollowRequestList requests) {

        this.requests = requests;
        notifyDataSetChanged();
    }

    public void addList(FollowRequestList list) {

        requests.addAll(list);
        notifyDataSetChanged();
    }

    public void removeRequest(FollowRequest followRequest) {

        // Only a request that is actually in the list triggers a refresh; others are ignored.
        if (requests.contains(followRequest)) {

            requests.remove(followRequest);
            notifyDataSetChanged();
        }
    }

    public void clearList() {

        this.requests.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four layouts, matching the first, middle, last and single ids above.
        return 4;
    }

    /**
     * With 3 requests, positions 0, 1 and 2 give first, middle and last; with exactly 1 request
     * the only row is single.
     */
    @Override
    public int getItemViewType(int position) {

        int type = viewTypeMiddle;

        if (requests.size() == 1) {

            type = viewTypeSingle;
        }
        else if (position == 0)
            type = viewTypeFirst;
        else if (position == requests.size() -1)
            type = viewTypeLast;

        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        View view = convertView;
        FollowRequestViewHolder holder;
        final User follower;

        // Inflation happens only for new rows; a recycled row keeps its layout, which works
        // because the list recycles rows only within the same view type.
        if (view == null) {

            holder = new FollowRequestViewHolder();

            if (getItemViewType(position) == viewTypeSingle)
                view = inflater.inflate(R.layout.follow_request_item_single, viewGroup, false);
            else if (getItemViewType(position) == viewTypeFirst)
                view = inflater.inflate(R.layout.follow_request_item_top, viewGroup, false);
            else if (getItemViewType(position) == viewTypeLast)
                view = inflater.inflate(R.layout.follow_request_item_bottom, viewGroup, false);
            else
                view = inflater.inflate(R.layout.follow_request_item, viewGroup, false);

            holder.picture = (NetworkImageView) view.findViewById(R.id.follow_request_item_picture);
            holder.name = (TextView) view.findViewById(R.id.follow_request_item_name);
            holder.acceptButton = (Button) view.findViewById(R.id.follow_request_item_accept);
            holder.denyButton = (Button) view.findViewById(R.id.follow_request_item_deny);

            view.setTag(holder);
        }
        else
            holder = (FollowRequestViewHolder) view.getTag();

        // Everything below is rebound on every call, listeners included, because a recycled row
        // may have shown another request.
        follower = requests.get(position).follower;

        // Rows without a photo URL show the ghost icon; the big profile icon is only the
        // placeholder while a photo loads.
        if (!TextUtils.isEmpty(follower.profilePhotoUrl))
            ImageHelper.loadImage(follower.profilePhotoUrl,R.drawable.profile_icon_big,holder.picture);
        else
            holder.picture.setImageResource(R.drawable.profile_icon_ghost);

        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (requestListListener != null)
                    requestListListener.onUserClicked(follower);
            }
        });

        // An empty name clears the text so that a recycled row does not keep the previous
        // follower's name.
        if (!TextUtils.isEmpty(follower.name))
            UserHepler.formatUsername(holder.name,follower);
        else
            holder.name.setText("");


        // Accept is disabled while the request's pending flag is set.
        holder.acceptButton.setEnabled(!requests.get(position).requestPending);
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is looked up again by position when clicked, so it reflects the list
                // at that moment.
                if (requestListListener != null)
                    requestListListener.onAccepted(requests.get(position));
            }
        });

        // Only requests waiting for approval can be declined; any other status turns the deny
        // button into a disabled followed label with no click handler.
        if ("WAITING_FOR_APPROVAL".equalsIgnoreCase(requests.get(position).status)) {

            holder.denyButton.setEnabled(!requests.get(position).requestPending);
            holder.denyButton.setText(context.getResources().getString(R.string.general_decline));
            holder.denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (requestListListener != null)
                        requestListListener.onDenied(requests.get(position));
                }
            });
        }
        else {
            holder.denyButton.setEnabled(false);
            holder.denyButton.setText(context.getResources().getString(R.string.post_item_followed));
            holder.denyButton.setOnClickListener(null);
        }
        return view;

    }

    public void setRequsetListener(RequestListListener listener) {
        this.requestListListener = listener;
    }
}
