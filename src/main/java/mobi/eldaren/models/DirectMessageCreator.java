/*
 * Supplies DirectMessage.CREATOR: createFromParcel passes through readDirectMessage to the
 * package-private Parcel constructor, and newArray returns a DirectMessage array of the requested
 * size whose slots start null.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class DirectMessageCreator implements Parcelable.Creator {
    public DirectMessageCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readDirectMessage(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newDirectMessageArray(size);
    }

    public DirectMessage readDirectMessage(Parcel in) {
        return new DirectMessage(in);
    }

    public DirectMessage[] newDirectMessageArray(int size) {
        return new DirectMessage[size];
    }
}
