/*
 * A Parcelable room holding an id, token, name, creation-date string, creator User and channel
 * name. The Parcel constructor reads the fields in writeToParcel's order. Equality and hashing use
 * only the token.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Room implements Parcelable {

	public long		id;
	
	public String		token;

	public String		name;

	public String		dateCreated;

	public User		creator;

	public String	channelName;

	/**
	 * Rebuilds rooms through the protected Parcel constructor, which takes fields in
	 * writeToParcel's order.
	 */
	public static final Parcelable.Creator<Room>	CREATOR	= new Parcelable.Creator<Room>() {
																@Override
																public Room createFromParcel(Parcel in) {
																	return new Room(in);
																}

																@Override
																public Room[] newArray(int size) {
																	return new Room[size];
																}
															};

	public Room() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(token);
		dest.writeString(name);
		dest.writeString(dateCreated);
		dest.writeParcelable(creator, flags);
		dest.writeString(channelName);
	}

	/**
	 * Mirrors writeToParcel field for field: long, three strings, the creator through User's class
	 * loader, then channelName.
	 */
	protected Room(Parcel in) {
		id = in.readLong();
		token = in.readString();
		name = in.readString();
		dateCreated = in.readString();
		creator = in.readParcelable(User.class.getClassLoader());
		channelName = in.readString();
	}

	/**
	 * Rooms are equal when their tokens match ignoring case, or are both null; id is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		// The exact class must match, so an instance of a subclass never equals a Room.
		if (o == null || getClass() != o.getClass()) return false;

		return token == null ? ((Room)o).token == null : token.equalsIgnoreCase(((Room)o).token);
	}

	@Override
	public int hashCode() {
		// A null token gives 162; otherwise the result is 162 plus the token's String hash.
		int result = 162;
		result = result + (token != null? token.hashCode() : 0);
		return result;
	}
}
