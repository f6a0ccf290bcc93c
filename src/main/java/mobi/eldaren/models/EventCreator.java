/*
 * Backs Event.CREATOR: createFromParcel goes through readEvent to Event's Parcel constructor, and
 * newArray returns an Event array of the given size with null slots.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class EventCreator implements Parcelable.Creator {
    public EventCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readEvent(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newEventArray(size);
    }

    public Event readEvent(Parcel in) {
        return new Event(in);
    }

    public Event[] newEventArray(int size) {
        return new Event[size];
    }
}
