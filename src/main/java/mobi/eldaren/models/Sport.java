/*
 * Puts a sport's id and name into a Parcel and restores them through CREATOR, so it can travel
 * inside a parcelled event. The Parcel constructor reads the long and then the string, in the
 * order writeToParcel writes them. A mismatch would shift every later read from the same Parcel.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sport of an event (Event.sport). Parcelled with the event; no screen reads it.
 */
public class Sport implements Parcelable {
    public long id;
    public String name;

    public Sport() {
    }

    @Override
    public int describeContents() {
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
    Sport(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public static final Creator<Sport> CREATOR = new Creator<Sport>() {
        @Override
        public Sport createFromParcel(Parcel in) {
            return new Sport(in);
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };
}
