/*
 * Holds a message's string id, conversation token, User, text and date, and transports them
 * through a Parcel. The Parcel constructor reads fields in the order writeToParcel writes them,
 * and DirectMessageCreator calls that constructor; DirectConversation embeds one of these as its
 * last message.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectMessage implements Parcelable {
    public String id;
    public String conversationToken;
    public User user;
    public String text;
    public String date;

    public DirectMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.conversationToken);
        // The nested User is written with flags 0 rather than the caller's flags.
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.text);
        dest.writeString(this.date);
    }

    /**
     * Reads back in write order: id, conversationToken, user, text, date.
     */
    DirectMessage(Parcel in) {
        this.id = in.readString();
        this.conversationToken = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.text = in.readString();
        this.date = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match, not instanceof, so a subclass instance never equals a plain
        // DirectMessage.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        } else {
            // Two messages without an id are equal, as their hash codes are.
            return this.id == null ? ((DirectMessage) obj).id == null : this.id.equalsIgnoreCase(((DirectMessage) obj).id);
        }
    }

    @Override
    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        // Offsets the id hash by 159: id "a" (hash 97) gives 256, and a null id gives 159.
        result = result + 159;
        return result;
    }

    public static final Creator<DirectMessage> CREATOR = new DirectMessageCreator();
}
