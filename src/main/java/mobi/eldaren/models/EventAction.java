/*
 * Carries an action's id, name and photo URL through Parcels and Java serialization, shaped the
 * same as Badge. The field order in writeToParcel and the Parcel constructor must stay identical,
 * or reading mixes up the values.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The match action a live-blog comment reports. name "Goal" plays the goal sound, photoUrl is
 * shown as the comment's image.
 */
public class EventAction implements Parcelable, Serializable {
    /**
     * Fixed so that serialized actions still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = -2710582617094475802L;
    public long id;
    public String name;
    public String photoUrl;

    public EventAction() {
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.photoUrl);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    EventAction(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.photoUrl = in.readString();
    }

    public static final Creator<EventAction> CREATOR = new Creator<EventAction>() {
        @Override
        public EventAction createFromParcel(Parcel in) {
            return new EventAction(in);
        }

        @Override
        public EventAction[] newArray(int size) {
            return new EventAction[size];
        }
    };
}
