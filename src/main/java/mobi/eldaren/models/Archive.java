/*
 * Bundles a string id, an Event, a Competition, an int points value and a long position, and
 * flattens them into an Android Parcel; ArchiveCreator rebuilds an instance through the Parcel
 * constructor.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Archive implements Parcelable {
    public String id;
    public Event event;
    public Competition competition;
    public int points;
    public long position;

    public Archive() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Nested models are written with flags 0, so the caller's flags are not passed on to Event
        // or Competition.
        dest.writeParcelable(this.event, 0);
        dest.writeParcelable(this.competition, 0);
        dest.writeInt(this.points);
        dest.writeLong(this.position);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one line on either side
     * shifts every later read.
     */
    Archive(Parcel in) {
        this.id = in.readString();
        this.event = in.readParcelable(Event.class.getClassLoader());
        this.competition = in.readParcelable(Competition.class.getClassLoader());
        this.points = in.readInt();
        this.position = in.readLong();
    }

    public static final Creator<Archive> CREATOR = new ArchiveCreator();
}
