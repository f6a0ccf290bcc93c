package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The venue of an event: name, photo and the photo's copyright line, shown in the match header.
 */
public class Stadium implements Parcelable {
    public long id;
    public String name;
    public String photoUrl;
    public String photoCopyright;

    public Stadium() {
    }

    @Override
    public int describeContents() {
        // Zero: none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.photoUrl);
        dest.writeString(this.photoCopyright);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    Stadium(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.photoUrl = in.readString();
        this.photoCopyright = in.readString();
    }

    public static final Creator<Stadium> CREATOR = new Creator<Stadium>() {
        @Override
        public Stadium createFromParcel(Parcel in) {
            return new Stadium(in);
        }

        @Override
        public Stadium[] newArray(int size) {
            return new Stadium[size];
        }
    };
}
