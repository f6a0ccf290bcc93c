/*
 * Represents a user account that can travel as an Android Parcel through CREATOR or as a Java
 * Serializable. Ordering compares names ignoring case, while equality and hashing depend only on
 * id, so two objects with the same id but different names are equal. getMentionUser builds the
 * inline tag that references the user inside text.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable, Serializable, Comparable<User> {
    private static final long serialVersionUID = -5529944981181672458L;

    public long id;
    public String name;
    public String dateOfBirth;
    public String username;
    public String joinDate;
    public boolean vip;
    public boolean unfollowable;
    public String role;
    public boolean promoted;
    public String email;
    public String bio;
    public String website;
    public String profilePhotoUrl;
    public String coverPhotoUrl;
    public String action_time;
    public Gender gender;
    public Country country;
    public String language;
    public String hni;
    public Relationship relationship;
    public boolean dirty;
    public boolean chatSelected;
    public boolean banned;
    public boolean publicProfile;
    public List<Badge> badges;
    public double privilegedCoefficient;

    public User() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes a subset of fields in a fixed order that the Parcel constructor mirrors, with
        // booleans sent as "true"/"false" strings and badges as a list. Fields not written here,
        // such as username, role or gender, come back at their defaults.
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(Boolean.toString(publicProfile));
        parcel.writeString(profilePhotoUrl);
        parcel.writeString(coverPhotoUrl);
        parcel.writeString(email);
        parcel.writeString(website);
        parcel.writeString(bio);
        parcel.writeString(Boolean.toString(promoted));
        parcel.writeString(Boolean.toString(vip));
        parcel.writeString(Boolean.toString(dirty));
        parcel.writeList(badges);
        parcel.writeString(Boolean.toString(unfollowable));
        parcel.writeDouble(privilegedCoefficient);
        parcel.writeString(Boolean.toString(banned));
        parcel.writeString(action_time);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    User(Parcel parcel) {
        id = parcel.readLong();
        name = parcel.readString();
        // Boolean.parseBoolean gives true only for "true" in any case, so a null or any other
        // string reads as false.
        publicProfile = Boolean.parseBoolean(parcel.readString());
        profilePhotoUrl = parcel.readString();
        coverPhotoUrl = parcel.readString();
        email = parcel.readString();
        website = parcel.readString();
        bio = parcel.readString();
        promoted = Boolean.parseBoolean(parcel.readString());
        vip = Boolean.parseBoolean(parcel.readString());
        dirty = Boolean.parseBoolean(parcel.readString());
        // readList fills the list it is given, so the list is created first; Badge's class loader
        // is passed so the elements can be rebuilt.
        badges = new ArrayList<Badge>();
        parcel.readList(badges, Badge.class.getClassLoader());
        unfollowable = Boolean.parseBoolean(parcel.readString());
        privilegedCoefficient = parcel.readDouble();
        banned = Boolean.parseBoolean(parcel.readString());
        action_time = parcel.readString();
    }

    @Override
    public int compareTo(User user) {
        // Sorts alphabetically by name regardless of case, so "alice" comes before "Bob".
        return this.name.compareToIgnoreCase(user.name);
    }

    @Override
    public String toString() {
        return name;
    }

    public String getMentionUser() {
        // For id 7 and name ann this yields [user id="7"]@ann[/user].
        return "[user id=\"" + id + "\"]@" + name + "[/user]";
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Requires an exact class match, so an instance of a subclass is never equal to a plain
        // User.
        if (object == null || object.getClass() != getClass()) {
            result = false;
        } else {
            User user = (User) object;
            result = this.id == user.id;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The hash comes only from id, which keeps it consistent with equals. Id 0 gives 162, and
        // id 5 gives 162 + "5".hashCode() = 162 + 53 = 215.
        int hash = 162;
        hash = hash + (id != 0 ? Long.toString(id).hashCode() : 0);
        return hash;
    }
}
