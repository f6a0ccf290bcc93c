/*
 * Backs ChatMessage.CREATOR: createFromParcel goes through readChatMessage to the protected Parcel
 * constructor, visible within this package, and newArray returns a ChatMessage array of the given
 * size, its slots null.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatMessageCreator implements Parcelable.Creator {
    public ChatMessageCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readChatMessage(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newChatMessageArray(size);
    }

    public ChatMessage readChatMessage(Parcel in) {
        return new ChatMessage(in);
    }

    public ChatMessage[] newChatMessageArray(int size) {
        return new ChatMessage[size];
    }
}
