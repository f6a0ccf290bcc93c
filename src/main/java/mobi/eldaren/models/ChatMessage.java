/*
 * Holds a message with string id, room token, a User, text, date and type, plus approved and
 * deleted flags. It can travel through a Parcel or through Java serialization; writeToParcel and
 * the Parcel constructor share one field order, and ChatMessageCreator calls that constructor.
 * equals and hashCode depend on id only, so collections treat two messages with the same id as
 * one.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChatMessage implements Parcelable, Serializable {
    private static final long serialVersionUID = 4508507439710368536L;
    public String id;
    public String roomToken;
    public User user;
    public String text;
    public String date;
    public String type;
    public boolean approved;
    public boolean deleted;

    public ChatMessage() {
    }

    protected ChatMessage(Parcel in) {
        this.id = in.readString();
        this.roomToken = in.readString();
        // The User's class loader lets readParcelable resolve the class name stored in the Parcel.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.text = in.readString();
        this.date = in.readString();
        this.type = in.readString();
        // Each boolean takes one byte: writeToParcel sends 1 or 0, and any non-zero byte reads
        // back as true.
        this.approved = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.roomToken);
        // Passes the caller's flags on to the nested User.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.text);
        dest.writeString(this.date);
        dest.writeString(this.type);
        dest.writeByte(this.approved ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match, not instanceof, so a subclass instance never equals a plain
        // ChatMessage.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        } else {
            // Two messages without an id are equal, as their hash codes are.
            return this.id == null ? ((ChatMessage) obj).id == null : this.id.equals(((ChatMessage) obj).id);
        }
    }

    @Override
    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        // Offsets the id hash by 159: id "a" (hash 97) gives 256, and every null-id message gets
        // 159.
        result = result + 159;
        return result;
    }

    public static final Creator<ChatMessage> CREATOR = new ChatMessageCreator();
}
