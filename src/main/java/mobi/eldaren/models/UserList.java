/*
 * Keeps an ordered list of User objects that can travel in a Parcel as one unit. writeToParcel
 * writes the count and then each user. The Parcel constructor, reached through CREATOR, reads them
 * back in that order.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserList extends ArrayList<User> implements Parcelable {
    private static final long serialVersionUID = 1347396581661898439L;

    public UserList() {
        super();
    }

    public UserList(Parcel p) {
        this();
        readFromParcel(p);
    }

    private void readFromParcel(Parcel in) {
        // Clears first so the list holds only the users from the parcel; a count of zero leaves it
        // empty.
        clear();
        for (int i = 0, count = in.readInt(); i < count; ++i)
            add((User) in.readParcelable(User.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, final int flags) {
        int count = size();

        // The count goes first because the reader loops exactly that many times.
        parcel.writeInt(count);
        for (int i = 0; i < count; ++i)
            parcel.writeParcelable(this.get(i), flags);
    }

    public static final Parcelable.Creator<UserList> CREATOR = new Parcelable.Creator<UserList>() {

        @Override
        public UserList createFromParcel(Parcel in) {
            return new UserList(in);
        }

        @Override
        public UserList[] newArray(int size) {
            return new UserList[size];
        }
    };
}
