/*
 * Carries a badge's id, name and photo URL through Parcels and Java serialization. writeToParcel
 * and the Parcel constructor must list the fields in the same order (the long, then the two
 * strings), and CREATOR is how Android rebuilds a badge from a Parcel.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A badge of a user (User.badges). Nothing reads its fields yet; it only travels with the user,
 * in the user's Parcel and in its serialized form.
 */
public class Badge implements Parcelable, Serializable {
    /**
     * Fixed so that serialized badges still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 4206218430170531617L;
    public long id;
    public String name;
    public String photoUrl;

    /**
     * No-argument constructor for code that fills the public fields directly.
     */
    public Badge() {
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
    Badge(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.photoUrl = in.readString();
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
