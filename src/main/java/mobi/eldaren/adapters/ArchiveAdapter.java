/*
 * Lists archive entries in three row layouts: a match with host and guest scores, a long-time
 * event without scores, and a competition that shows only its name. getItemViewType is consulted
 * both when a row is inflated and when it is bound, so the holder fields cached at inflation are
 * the ones binding later writes. Every layout shares rank, points and time fields, which are
 * filled last for all rows. setList copies entries into the adapter's own ArchiveList, replacing
 * the old ones, while addList appends to them.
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
import mobi.eldaren.models.Archive;
import mobi.eldaren.models.ArchiveList;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;

public class ArchiveAdapter extends BaseAdapter {
    private ArchiveList archives;
    private LayoutInflater inflater;
    private Context context;

    public ArchiveAdapter(Context context) {
        this.archives = new ArchiveList();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * clearList already notifies once; the second notify after addAll reports the new contents.
     */
    public void setList(ArchiveList archive) {
        clearList();
        archives.addAll(archive);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries without filtering duplicates.
     */
    public void addList(ArchiveList archive) {
        archives.addAll(archive);
        notifyDataSetChanged();
    }


    public void clearList() {
        archives.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return archives.size();
    }

    @Override
    public Archive getItem(int position) {
        return archives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1, 2), so ListView
        // keeps a separate recycle pool for each layout.
        return 3;
    }

    // 0: finished match, 1: long-time event, 2: competition
    @Override
    public int getItemViewType(int position) {
        // Traces: an event of type "long_time" gives 1, since the match ignores case; an event of
        // any other type gives 0 even when a competition is set; no event but a competition gives
        // 2; neither gives 0.
        Archive archieve = archives.get(position);

        if (archieve.event != null) {
            if ("LONG_TIME".equalsIgnoreCase(archieve.event.type))
                return 1;
        } else {
            if (archieve.competition != null)
                return 2;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArchiveViewHolder holder;
        if (convertView == null) {
            holder = new ArchiveViewHolder();
            // ListView only hands back a convertView from the same type's pool, so the holder
            // cached here fits every later bind of that type.
            if (getItemViewType(position) == 2) {
                // The competition layout caches only the host image and name; its guest and score
                // fields stay null, and type 2 binding never reads them.
                convertView = inflater.inflate(R.layout.archive_item_competition, null, false);

                holder.hostImage = (NetworkImageView) convertView.findViewById(R.id.host_image);
                holder.hostName = (TextView) convertView.findViewById(R.id.host_name);
            } else if (getItemViewType(position) == 1) {
                // The long-time layout has host and guest names but only a host image and no
                // scores.
                convertView = inflater.inflate(R.layout.archive_item_long_time, null, false);

                holder.hostImage = (NetworkImageView) convertView.findViewById(R.id.host_image);
                holder.hostName = (TextView) convertView.findViewById(R.id.host_name);
                holder.guestName = (TextView) convertView.findViewById(R.id.guest_name);
            } else {
                convertView = inflater.inflate(R.layout.archive_item_event, null, false);

                holder.hostImage = (NetworkImageView) convertView.findViewById(R.id.host_image);
                holder.guestImage = (NetworkImageView) convertView.findViewById(R.id.guest_image);
                holder.hostName = (TextView) convertView.findViewById(R.id.host_name);
                holder.guestName = (TextView) convertView.findViewById(R.id.guest_name);
                holder.hostScore = (TextView) convertView.findViewById(R.id.host_score);
                holder.guestScore = (TextView) convertView.findViewById(R.id.guest_score);
            }

            // These three ids are looked up in every layout because they are written for every row
            // below.
            holder.position = (TextView) convertView.findViewById(R.id.rank);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            holder.time = (TextView) convertView.findViewById(R.id.archive_time);

            convertView.setTag(holder);
        } else {
            holder = (ArchiveViewHolder) convertView.getTag();
        }

        Archive archive = archives.get(position);
        if (getItemViewType(position) == 2) {
            // Type 2 means event is null and competition is non-null, so these reads are backed by
            // getItemViewType; only a default image resource is set, and no photo is loaded.
            holder.hostName.setText(archive.competition.name);
            holder.hostImage.setDefaultImageResId(R.drawable.ic_competition);

            holder.time.setText(DateHelper.getArchiveTime(context, archive.competition.startDate));
        } else if (getItemViewType(position) == 1) {
            // A missing host or guest leaves its name empty.
            holder.hostName.setText(archive.event.host != null ? archive.event.host.name : "");
            holder.guestName.setText(archive.event.guest != null ? archive.event.guest.name : "");

            // A host with a photo url is loaded with default_team_logo passed to ImageHelper,
            // while a missing host or an empty url sets default_user_avatar directly.
            if (archive.event.host != null && !TextUtils.isEmpty(archive.event.host.photoUrl)) {
                ImageHelper.loadImage(archive.event.host.photoUrl, R.drawable.default_team_logo, holder.hostImage);
            } else {
                holder.hostImage.setImageResource(R.drawable.default_user_avatar);
            }

            holder.time.setText(DateHelper.getArchiveTime(context, archive.event.startDate));
        } else if (archive.event == null) {
            // An entry with neither an event nor a competition has no teams, scores or time.
            holder.hostName.setText("");
            holder.hostScore.setText("");
            holder.hostImage.setImageResource(R.drawable.default_user_avatar);
            holder.guestName.setText("");
            holder.guestScore.setText("");
            holder.guestImage.setImageResource(R.drawable.default_user_avatar);
            holder.time.setText("");
        } else {
            holder.hostName.setText(archive.event.host != null ? archive.event.host.name : "");
            // The score is concatenated with "" so setText gets text; an int argument would be
            // taken as a resource id.
            holder.hostScore.setText(archive.event.hostScore + "");
            if (archive.event.host != null && !TextUtils.isEmpty(archive.event.host.photoUrl)) {
                ImageHelper.loadImage(archive.event.host.photoUrl, R.drawable.default_team_logo, holder.hostImage);
            } else {
                holder.hostImage.setImageResource(R.drawable.default_user_avatar);
            }

            holder.guestName.setText(archive.event.guest != null ? archive.event.guest.name : "");
            holder.guestScore.setText(archive.event.guestScore + "");
            if (archive.event.guest != null && !TextUtils.isEmpty(archive.event.guest.photoUrl)) {
                ImageHelper.loadImage(archive.event.guest.photoUrl, R.drawable.default_team_logo, holder.guestImage);
            } else {
                holder.guestImage.setImageResource(R.drawable.default_user_avatar);
            }

            holder.time.setText(DateHelper.getArchiveTime(context, archive.event.startDate));
        }

        // Rank is prefixed with "#", so position 4 shows "#4"; points use string concatenation for
        // the same reason as the scores.
        holder.position.setText("#" + archive.position);
        holder.points.setText("" + archive.points);
        return convertView;
    }
}
