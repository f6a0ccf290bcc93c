/*
 * Describes a competition with a long id, a name, description and type, start and end dates and
 * photo and terms URLs kept as strings, and an active flag. It can be sent through a Parcel or
 * through Java serialization. The Parcel constructor reads fields in the order writeToParcel
 * writes them, and CompetitionCreator calls that constructor.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Competition implements Parcelable, Serializable {
    private static final long serialVersionUID = 6673377709178285541L;
    public long id;
    public String name;
    public String description;
    public String type;
    public String startDate;
    public String endDate;
    public String photoUrl;
    public String termsUrl;
    public boolean active;

    public Competition() {
    }

    protected Competition(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.type = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.photoUrl = in.readString();
        this.termsUrl = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written for active.
        this.active = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: a field added here must go in at the same place in the
        // Parcel constructor.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.type);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.photoUrl);
        dest.writeString(this.termsUrl);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Competition> CREATOR = new CompetitionCreator();
}
