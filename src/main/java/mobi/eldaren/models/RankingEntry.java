/*
 * A Parcelable ranking row holding a user, a points total, a position and a section string. It is
 * written and read in matching order.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RankingEntry implements Parcelable {

	public User user;

	public long points;

	public int position;

	public String	section;

	public static final Parcelable.Creator<RankingEntry>	CREATOR	= new Parcelable.Creator<RankingEntry>() {
																		@Override
																		public RankingEntry createFromParcel(Parcel in) {
																			return new RankingEntry(in);
																		}

																		@Override
																		public RankingEntry[] newArray(int size) {
																			return new RankingEntry[size];
																		}
																};

	public RankingEntry() {
		super();
	}

	/**
	 * Reads in writeToParcel's order: the user first, then a long for points, an int for position,
	 * and section. The user is nested through readParcelable with User's class loader, so changing
	 * the type of any of these breaks the pairing.
	 */
	protected RankingEntry(Parcel in) {
		user = in.readParcelable(User.class.getClassLoader());
		points = in.readLong();
		// Position is an int while points is a long, so readInt must stay in step with writeInt.
		position = in.readInt();
		section = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(user, flags);
		dest.writeLong(points);
		dest.writeInt(position);
		dest.writeString(section);
	}
}
