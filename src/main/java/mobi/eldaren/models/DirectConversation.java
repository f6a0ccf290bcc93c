/*
 * Groups a long id, a string token, the creating User, a list of participant Users and the last
 * DirectMessage, and moves them through a Parcel. writeToParcel and the Parcel constructor visit
 * fields in the same order, and DirectConversationCreator calls that constructor.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DirectConversation implements Parcelable {
    public long id;
    public String token;
    public User creator;
    public List<User> participants;
    public DirectMessage lastMessage;

    public DirectConversation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.token);
        dest.writeParcelable(this.creator, 0);
        // A typed list is written without per-item class names, so the reader must supply
        // User.CREATOR to rebuild each entry.
        dest.writeTypedList(this.participants);
        dest.writeParcelable(this.lastMessage, 0);
    }

    DirectConversation(Parcel in) {
        this.id = in.readLong();
        this.token = in.readString();
        this.creator = in.readParcelable(User.class.getClassLoader());
        // readTypedList fills an existing list, so an empty ArrayList is created first;
        // participants is therefore never null after reading.
        this.participants = new ArrayList<>();
        in.readTypedList(this.participants, User.CREATOR);
        this.lastMessage = in.readParcelable(DirectMessage.class.getClassLoader());
    }

    public static final Creator<DirectConversation> CREATOR = new DirectConversationCreator();
}
