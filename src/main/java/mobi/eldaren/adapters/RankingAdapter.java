/*
 * Renders a ranking list whose entries carry a section tag ("me", "friends" or "all"), with a
 * section header drawn above the first entry of each run of equal sections. The adapter holds the
 * list and changes it through setList, addList, addItem and clearList, each of which calls
 * notifyDataSetChanged so the ListView redraws. A separate total count string, set by
 * setTotalCount and cleared together with the list, is appended to the header of the "all"
 * section. Each row shows the place with a medal-style badge for the top three, the username, the
 * points, and an avatar loaded from its URL or a placeholder drawable.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.models.Competition;
import mobi.eldaren.models.RankingEntry;
import mobi.eldaren.models.RankinkList;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class RankingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private RankinkList list;
    /**
     * Text appended to the "all" section header; while it is null, no total is shown.
     */
    private String totalCount;
    private String totalLabel;
    private Context context;
    /**
     * Optional; read only by isEmpty.
     */
    private Competition competition;

    public RankingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new RankinkList();
        totalLabel = context.getString(R.string.ranking_total_label);
    }

    public RankingAdapter(Context context, Competition competition) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new RankinkList();
        totalLabel = context.getString(R.string.ranking_total_label);
        this.competition = competition;
    }

    /**
     * Stores the given list as the held list, so later addList and addItem calls append to that
     * same object.
     */
    public void setList(RankinkList list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addList(RankinkList list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(RankingEntry item) {
        this.list.add(item);
        notifyDataSetChanged();
    }

    /**
     * Also drops totalCount, so a reloaded list does not show the old total until setTotalCount
     * runs again.
     */
    public void clearList() {
        list.clear();
        totalCount = null;
        notifyDataSetChanged();
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RankingEntry getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.ranking_item, parent, false);
            holder.ranking_section = (TextView) convertView.findViewById(R.id.ranking_section);
            holder.ranking_place = (TextView) convertView.findViewById(R.id.ranking_place);
            holder.ranking_avatar = (NetworkImageView) convertView.findViewById(R.id.ranking_avatar);
            holder.ranking_username = (TextView) convertView.findViewById(R.id.ranking_username);
            holder.ranking_points = (TextView) convertView.findViewById(R.id.ranking_points);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RankingEntry entry = list.get(position);
        // Only the "all" header gets the total, e.g. totalCount "120" gives "SVI - 120 " followed
        // by the label string.
        if ("all".equalsIgnoreCase(entry.section) && totalCount != null) {
            holder.ranking_section.setText(getSectionLabel(entry) + " - " + totalCount + " " + totalLabel);
        } else {
            holder.ranking_section.setText(getSectionLabel(entry));
        }

        // The header shows on the first row and wherever the section changes from the previous
        // entry, so entries of one section must be adjacent to get a single header.
        if (position == 0) {
            holder.ranking_section.setVisibility(View.VISIBLE);
        } else {
            if (list.get(position - 1).section.equals(entry.section))
                holder.ranking_section.setVisibility(View.GONE);
            else
                holder.ranking_section.setVisibility(View.VISIBLE);
        }

        holder.ranking_place.setText(Integer.toString(entry.position));
        // Style is applied to every row, including the default case, so a recycled view does not
        // keep a medal badge.
        applyPlaceStyle(holder.ranking_place, entry);
        UserHepler.formatUsername(holder.ranking_username, entry.user);
        holder.ranking_points.setText(entry.points + "");

        // An empty or missing photo URL falls back to a fixed placeholder instead of a network
        // load.
        if (!TextUtils.isEmpty(entry.user.profilePhotoUrl)) {
            ImageHelper.loadImage(entry.user.profilePhotoUrl, R.drawable.avatar_loader, holder.ranking_avatar);
        } else {
            holder.ranking_avatar.setImageResource(R.drawable.ic_avatar_no_photo);
        }

        return convertView;
    }

    /**
     * Sections other than "me", "friends" and "all" map to an empty label.
     */
    private String getSectionLabel(RankingEntry entry) {
        return "me".equals(entry.section)
                ? "TI"
                : "friends".equals(entry.section)
                ? "PRIJATELJI"
                : "all".equals(entry.section)
                ? "SVI" : "";

    }

    /**
     * Places 1, 2 and 3 get gold, silver and bronze badges with matching text colors; every other
     * place, including 0 or negative values, gets the blue badge.
     */
    private void applyPlaceStyle(TextView tv, RankingEntry entry) {
        if (entry.position == 1) {
            tv.setBackgroundResource(R.drawable.points_badge_gold);
            tv.setTextColor(context.getResources().getColor(R.color.c_ffc107));
        } else if (entry.position == 2) {
            tv.setBackgroundResource(R.drawable.points_badge_silver);
            tv.setTextColor(context.getResources().getColor(R.color.c_c0bfc1));
        } else if (entry.position == 3) {
            tv.setBackgroundResource(R.drawable.points_badge_bronze);
            tv.setTextColor(context.getResources().getColor(R.color.c_905f33));
        } else {
            tv.setBackgroundResource(R.drawable.points_badge_blue);
            tv.setTextColor(context.getResources().getColor(R.color.c_2186eb));
        }
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty whenever the competition has a photo URL, even with no entries, so an
        // AdapterView does not swap in its empty view; otherwise it falls back to the entry count.
        if (competition != null && !TextUtils.isEmpty(competition.photoUrl)) {
            return false;
        }
        return super.isEmpty();
    }

    /**
     * Caches one row's child views in that row's tag.
     */
    public static class ViewHolder {

        public TextView ranking_section;
        public TextView ranking_place;
        public NetworkImageView ranking_avatar;
        public TextView ranking_username;
        public TextView ranking_points;


    }
}
