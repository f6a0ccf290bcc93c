/*
 * Provides DirectConversation.CREATOR: createFromParcel goes through readDirectConversation to the
 * package-private Parcel constructor, and newArray through newDirectConversationArray returns a
 * DirectConversation array of the given size with null slots.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class DirectConversationCreator implements Parcelable.Creator {
    public DirectConversationCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readDirectConversation(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newDirectConversationArray(size);
    }

    public DirectConversation readDirectConversation(Parcel in) {
        return new DirectConversation(in);
    }

    public DirectConversation[] newDirectConversationArray(int size) {
        return new DirectConversation[size];
    }
}
