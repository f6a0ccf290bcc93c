/*
 * Carries a comment's string id, text, long time and an EventAction, and travels either through a
 * Parcel or through Java serialization. writeToParcel and the Parcel constructor share one field
 * order, and BroadcastCommentCreator calls that constructor.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BroadcastComment implements Parcelable, Serializable {
    private static final long serialVersionUID = -8062761078849000395L;
    public String id;
    public String text;
    public long time;
    public EventAction action;

    public BroadcastComment() {
    }

    protected BroadcastComment(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.time = in.readLong();
        this.action = in.readParcelable(EventAction.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeLong(this.time);
        // Forwards the caller's flags to the nested EventAction rather than writing 0.
        dest.writeParcelable(this.action, flags);
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match, not instanceof, so a subclass instance never equals a plain
        // BroadcastComment.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        } else {
            // Identity rests on id alone; text, time and action are ignored, so two comments with
            // equal ids are equal.
            return this.id.equals(((BroadcastComment) obj).id);
        }
    }

    @Override
    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        // Offsets the id hash by 312: an id of "a" (hash 97) gives 409, and a null id gives 312.
        result = result + 312;
        return result;
    }

    public static final Creator<BroadcastComment> CREATOR = new BroadcastCommentCreator();
}
