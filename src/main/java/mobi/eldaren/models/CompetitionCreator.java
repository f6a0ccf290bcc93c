/*
 * Serves as Competition.CREATOR: createFromParcel goes through readCompetition to the protected
 * Parcel constructor, reachable from this package, and newArray returns a Competition array of the
 * given size with null slots.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class CompetitionCreator implements Parcelable.Creator {
    public CompetitionCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readCompetition(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newCompetitionArray(size);
    }

    public Competition readCompetition(Parcel in) {
        return new Competition(in);
    }

    public Competition[] newCompetitionArray(int size) {
        return new Competition[size];
    }
}
