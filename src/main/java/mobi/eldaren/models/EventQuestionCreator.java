/*
 * Works as EventQuestion.CREATOR: createFromParcel reaches the protected Parcel constructor,
 * visible within this package, through readEventQuestion, and newArray returns an EventQuestion
 * array of the given size with null slots.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class EventQuestionCreator implements Parcelable.Creator {
    public EventQuestionCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readEventQuestion(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newEventQuestionArray(size);
    }

    public EventQuestion readEventQuestion(Parcel in) {
        return new EventQuestion(in);
    }

    public EventQuestion[] newEventQuestionArray(int size) {
        return new EventQuestion[size];
    }
}
