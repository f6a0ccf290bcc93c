/*
 * Carries one side of an event between screens by writing its id and three strings into a Parcel
 * and reading them back through CREATOR. The Parcel constructor must read in exactly
 * writeToParcel's order: the long first, then name, shortName and photoUrl. A field added to one
 * method must go in the same place in the other, or every later read shifts.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A side of an event, host or guest. name and shortName are shown in the match header and lists,
 * photoUrl is the crest.
 */
public class Participant implements Parcelable {
    public long id;
    public String name;
    public String shortName;
    public String photoUrl;

    public Participant() {
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.shortName);
        dest.writeString(this.photoUrl);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    Participant(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.shortName = in.readString();
        this.photoUrl = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling, so it has to stay public, static and
     * called CREATOR.
     */
    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
