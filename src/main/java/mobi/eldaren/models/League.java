/*
 * Two-field model carried only through Parcels; unlike Badge it is not Serializable. Fields are
 * read back in write order, the id first and then the name.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The league of an event (Event.league). Parcelled with the event; no screen reads it.
 */
public class League implements Parcelable {
    public long id;
    public String name;

    public League() {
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
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    League(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    /**
     * Android finds this by the name CREATOR to rebuild a League from a Parcel.
     */
    public static final Creator<League> CREATOR = new Creator<League>() {
        @Override
        public League createFromParcel(Parcel in) {
            return new League(in);
        }

        @Override
        public League[] newArray(int size) {
            return new League[size];
        }
    };
}
