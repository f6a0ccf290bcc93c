/*
 * Holds a long id and a name, moves through a Parcel via CategoryCreator, and orders categories by
 * name.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable, Comparable<Category> {
    public long id;
    public String name;

    public Category() {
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

    Category(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public static final Creator<Category> CREATOR = new CategoryCreator();

    @Override
    public int compareTo(Category another) {
        // Case is ignored, so "apple" sorts before "Banana"; id plays no part, so equal names
        // compare as 0.
        return name.compareToIgnoreCase(another.name);
    }
}
