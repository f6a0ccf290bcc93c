/*
 * Serves as Archive.CREATOR: createFromParcel passes through readArchive to Archive's
 * package-private Parcel constructor, and newArray returns an Archive array of the given size with
 * null slots.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ArchiveCreator implements Parcelable.Creator {
    public ArchiveCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readArchive(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newArchiveArray(size);
    }

    public Archive readArchive(Parcel in) {
        return new Archive(in);
    }

    public Archive[] newArchiveArray(int size) {
        return new Archive[size];
    }
}
