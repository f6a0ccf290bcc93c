/*
 * Holds three counters (comments, ups and wishes) and carries them across Android Parcels.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must handle the three longs
 * in the same order.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Stats implements Parcelable {
    public long commentCount;
    public long upCount;
    public long wishCount;

    public Stats() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Values are written as commentCount, upCount, wishCount, and the Parcel constructor reads
        // them back by position, so reordering either side swaps the counts.
        parcel.writeLong(commentCount);
        parcel.writeLong(upCount);
        parcel.writeLong(wishCount);
    }

    public static final Parcelable.Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel parcel) {
            return new Stats(parcel);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };

    Stats(Parcel parcel) {
        commentCount = parcel.readLong();
        upCount = parcel.readLong();
        wishCount = parcel.readLong();
    }
}
