/*
 * Lets a post's location travel inside a Parcel while carrying no data. writeToParcel writes no
 * bytes and the Parcel constructor reads none, so the two stay in step. Any field given to it must
 * be written and read in the same order.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a post was made (Post.location). Nothing reads or sets a field of it, so it carries none
 * and writes nothing to its Parcel; it is only parcelled along with the post.
 */
public class PostLocation implements Parcelable {

    public PostLocation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    PostLocation(Parcel in) {
    }

    public static final Creator<PostLocation> CREATOR = new Creator<PostLocation>() {
        @Override
        public PostLocation createFromParcel(Parcel in) {
            return new PostLocation(in);
        }

        @Override
        public PostLocation[] newArray(int size) {
            return new PostLocation[size];
        }
    };
}
