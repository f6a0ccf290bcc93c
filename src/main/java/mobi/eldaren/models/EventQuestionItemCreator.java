/*
 * Serves as EventQuestionItem.CREATOR: createFromParcel goes through readEventQuestionItem to the
 * package-private Parcel constructor, and newArray through newEventQuestionItemArray returns an
 * EventQuestionItem array of the given size whose slots start null.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class EventQuestionItemCreator implements Parcelable.Creator {
    public EventQuestionItemCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readEventQuestionItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newEventQuestionItemArray(size);
    }

    public EventQuestionItem readEventQuestionItem(Parcel in) {
        return new EventQuestionItem(in);
    }

    public EventQuestionItem[] newEventQuestionItemArray(int size) {
        return new EventQuestionItem[size];
    }
}
