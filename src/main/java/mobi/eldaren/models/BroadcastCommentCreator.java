/*
 * Acts as BroadcastComment.CREATOR: createFromParcel goes through readBroadcastComment to the
 * protected Parcel constructor, reachable from this package, and newArray builds a
 * BroadcastComment array of the given size whose slots start null.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class BroadcastCommentCreator implements Parcelable.Creator {
    public BroadcastCommentCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readBroadcastComment(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newBroadcastCommentArray(size);
    }

    public BroadcastComment readBroadcastComment(Parcel in) {
        return new BroadcastComment(in);
    }

    public BroadcastComment[] newBroadcastCommentArray(int size) {
        return new BroadcastComment[size];
    }
}
