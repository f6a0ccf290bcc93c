/*
 * Builds and displays the navigation drawer entries, each made of a title string, an icon resource
 * and a number. loadItems rebuilds the whole list from scratch and notifies, and it is reached
 * through updateIfNeeded and setFollowRequestCount. A stored follow-request count is folded into
 * that entry's title. getItem returns null, so callers read entries through getList.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.NavigationItem;

public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<NavigationItem> items;
    private int followRequestCount;

    public DrawerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    /**
     * Rebuilds unconditionally, because loadItems has no check of its own.
     */
    public void updateIfNeeded() {
        loadItems();
    }

    /**
     * The list order is the display order. The third argument does not match the position: find
     * friends is at index 3 or 4 depending on the follow-requests entry, yet carries 0.
     */
    private void loadItems() {
        // Clearing first keeps repeated rebuilds from duplicating entries, and the same list
        // object is reused.
        items.clear();

        items.add(new NavigationItem(context.getString(R.string.mobi_eldaren_strings_menu_my_competitions), R.drawable.ic_groups_blue, 6));
        items.add(new NavigationItem(context.getString(R.string.mobi_eldaren_strings_menu_my_profile), R.drawable.my_profile_icon, 5));
        // Follow requests are only shown for private profiles
        if (TerenApp.getApp().getCurrentUser() != null && !TerenApp.getApp().getCurrentUser().publicProfile) {
            String title = context.getString(R.string.mobi_eldaren_strings_menu_follow_requests);
            // A count of zero or less keeps the plain title, and a positive count is formatted
            // together with the title through follow_requests_count.
            if (followRequestCount > 0) {
                title = context.getString(R.string.follow_requests_count, title, followRequestCount);
            }
            items.add(new NavigationItem(title, R.drawable.ic_people_add, 4));
        }
        items.add(new NavigationItem(context.getString(R.string.nav_direct_messages), R.drawable.ic_hand, 7));
        items.add(new NavigationItem(context.getString(R.string.mobi_eldaren_strings_menu_find_friends), R.drawable.ic_find_friends, 0));
        items.add(new NavigationItem(context.getString(R.string.mobi_eldaren_strings_menu_invite_friends), R.drawable.ic_invite_friends, 1));
        items.add(new NavigationItem(context.getString(R.string.mobi_eldaren_strings_menu_settings), R.drawable.ic_settings, 2));
        items.add(new NavigationItem(context.getString(R.string.navigation_feedback), R.drawable.ic_alert, 8));
        items.add(new NavigationItem(context.getString(R.string.mobi_eldaren_strings_menu_about), R.drawable.ic_about, 3));

        notifyDataSetChanged();
    }

    /**
     * Pending follow requests, shown next to their entry.
     */
    public void setFollowRequestCount(int count) {
        // Stored before the rebuild so the new title uses it.
        followRequestCount = count;
        loadItems();
    }

    /**
     * Returns the live list, which loadItems refills in place, so a held reference sees each
     * rebuild.
     */
    public List<NavigationItem> getList() {
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, so positions must be resolved through getList.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View v, ViewGroup viewGroup) {
        DrawerViewHolder viewHolder;

        if (v == null) {
            viewHolder = new DrawerViewHolder();
            v = inflater.inflate(R.layout.drawer_item, viewGroup, false);
            viewHolder.title = (TextView) v.findViewById(R.id.drawer_item_title);
            viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
            v.setTag(viewHolder);
        } else
            viewHolder = (DrawerViewHolder) v.getTag();

        viewHolder.title.setText(items.get(index).name);
        // The icon is a drawable resource id applied directly.
        viewHolder.icon.setImageResource(items.get(index).icon);

        return v;
    }
}
