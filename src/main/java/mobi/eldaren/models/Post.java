/*
 * A Parcelable post holding an id, token, author, text, photo, stats, location, category and state
 * flags. writeToParcel and the Parcel constructor must list the same fields in the same order.
 * Equality and hashing use only the id.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Post implements Parcelable {

	public long				id;
	
	public String token;

	public User				user;

	public String			date;

	public String			photoUrl;

	public String			text;

	public Stats			stats;

	/**
	 * Not written to the parcel, so a copy rebuilt from a Parcel has comments set to null.
	 */
	public List<Comment>	comments;
	
	public String publicUrl;
	
	public String type;
	
	public String copyright;

	public boolean trending;
	
	public boolean dirty;

	public PostLocation location;
	
	public Category category;
	
	public boolean upped;

	public boolean wished;

	/**
	 * Neither pending flag is parceled. Field initializers run in every constructor, so a parceled
	 * copy starts with both false.
	 */
	public boolean pendingup = false;

	public boolean pendingwish = false;

	public static final Parcelable.Creator<Post>		CREATOR	= new Parcelable.Creator<Post>() {
																	@Override
																	public Post createFromParcel(Parcel in) {
																		return new Post(in);
																	}

																	@Override
																	public Post[] newArray(int size) {
																		return new Post[size];
																	}
																};


	public Post() {
		super();
	}

	/**
	 * Reads in exactly writeToParcel's order. A new field must go into both methods at the same
	 * position, or every later value shifts. Booleans arrive as "true"/"false" strings, and
	 * parseBoolean turns any other text into false.
	 */
	protected Post(Parcel in) {
		id = in.readLong();
		token = in.readString();
		user = in.readParcelable(User.class.getClassLoader());
		date = in.readString();
		photoUrl = in.readString();
		text = in.readString();
		publicUrl = in.readString();
		type = in.readString();
		stats = in.readParcelable(Stats.class.getClassLoader());
		trending = Boolean.parseBoolean(in.readString());
		dirty = Boolean.parseBoolean(in.readString());
		location = in.readParcelable(PostLocation.class.getClassLoader());
		category = in.readParcelable(Category.class.getClassLoader());
		upped = Boolean.parseBoolean(in.readString());
		wished = Boolean.parseBoolean(in.readString());
		copyright = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(token);
		dest.writeParcelable(user, flags);
		dest.writeString(date);
		dest.writeString(photoUrl);
		dest.writeString(text);
		dest.writeString(publicUrl);
		dest.writeString(type);
		dest.writeParcelable(stats, flags);
		dest.writeString(Boolean.toString(trending));
		dest.writeString(Boolean.toString(dirty));
		dest.writeParcelable(location, flags);
		dest.writeParcelable(category, flags);
		dest.writeString(Boolean.toString(upped));
		dest.writeString(Boolean.toString(wished));
		dest.writeString(copyright);
	}

	@Override
	public boolean equals(Object o) {
		// The exact class must match, so an instance of a subclass never equals a Post.
		if (o == null || getClass() != o.getClass()) return false;

		return id == ((Post)o).id;
	}

	@Override
	public int hashCode() {
		int result = 159;
		// An id of 0 gives 159. Otherwise the hash of the id's decimal string is added; for
		// example id 7 gives "7".hashCode() = 55, so the result is 214.
		result = result + (id != 0? Long.toString(id).hashCode() : 0);
		return result;
	}
}
