/*
 * A Parcelable answer option with an id, text, points and a joker flag. It is written and read
 * back in a fixed order.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionAnswer implements Parcelable {

	public long id;

	public String text;
	
	public int points;
	
	public boolean joker;

	/**
	 * The Parcel constructor is package-private, so code outside this package rebuilds answers
	 * only through CREATOR.
	 */
	public static final Parcelable.Creator<QuestionAnswer> CREATOR = new Parcelable.Creator<QuestionAnswer>() {
		@Override
		public QuestionAnswer createFromParcel(Parcel in) {
			return new QuestionAnswer(in);
		}

		@Override
		public QuestionAnswer[] newArray(int size) {
			return new QuestionAnswer[size];
		}
	};

	public QuestionAnswer() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(text);
		dest.writeInt(points);
		// The joker flag travels as one byte, 1 or 0.
		dest.writeByte((byte) (joker ? 1 : 0));
	}
	
	/**
	 * Constructor to use when re-constructing object from a parcel
	 * 
	 * @param in
	 *            a parcel from which to read this object
	 */
	QuestionAnswer(Parcel in) {
		// Reads must follow writeToParcel's order: long, string, int, then a byte where any
		// nonzero value means true.
		id = in.readLong();
		text = in.readString();
		points = in.readInt();
		joker = in.readByte() != 0;
	}
}
