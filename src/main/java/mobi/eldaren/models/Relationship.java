/*
 * Eleven boolean flags for follow, block and mute states and their pending forms. The object can
 * be carried either through a Parcel or through Java serialization. Both Parcel methods move the
 * flags one byte each, in a fixed order of their own.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Relationship implements Parcelable, Serializable {

	public boolean	followed;
	
	public boolean	following;

	public boolean	followedPending;

	public boolean	followingPending;
	
	public boolean blocked;

	public boolean blocking;

	public boolean blockPending;

	public boolean muting;

	public boolean mutePending;

	public boolean muted;

	public boolean requestPending;

	public static final Parcelable.Creator<Relationship>	CREATOR	= new Parcelable.Creator<Relationship>() {
																		@Override
																		public Relationship createFromParcel(Parcel in) {
																			return new Relationship(in);
																		}

																		@Override
																		public Relationship[] newArray(int size) {
																			return new Relationship[size];
																		}
																};

	public Relationship() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the declaration order; for example following comes before
		// followed. The Parcel constructor reads this exact sequence, so a new flag must be added
		// at the same position in both. Each flag is written as 1 or 0.
		dest.writeByte((byte) (following ? 1 : 0));
		dest.writeByte((byte) (followed ? 1 : 0));
		dest.writeByte((byte) (followingPending ? 1 : 0));
		dest.writeByte((byte) (followedPending ? 1 : 0));
		dest.writeByte((byte) (blocking ? 1 : 0));
		dest.writeByte((byte) (blocked ? 1 : 0));
		dest.writeByte((byte) (muting ? 1 : 0));
		dest.writeByte((byte) (muted ? 1 : 0));
		dest.writeByte((byte) (requestPending ? 1 : 0));
		dest.writeByte((byte) (blockPending ? 1 : 0));
		dest.writeByte((byte) (mutePending ? 1 : 0));
	}

	/**
	 * Package-private, so code outside this package goes through CREATOR. Any nonzero byte reads
	 * back as true.
	 */
	Relationship(Parcel in) {
		following = in.readByte() != 0;
		followed = in.readByte() != 0;
		followingPending = in.readByte() != 0;
		followedPending = in.readByte() != 0;
		blocking = in.readByte() != 0;
		blocked = in.readByte() != 0;
		muting = in.readByte() != 0;
		muted = in.readByte() != 0;
		requestPending = in.readByte() != 0;
		blockPending = in.readByte() != 0;
		mutePending = in.readByte() != 0;
	}

}
