/*
 * Holds a question's long id, text, publish and end dates as strings, two int timeouts, an
 * optional local end Date and a list of QuestionAnswer objects, and moves them through a Parcel.
 * EventQuestionCreator rebuilds it through the Parcel constructor, which reads fields in write
 * order.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventQuestion implements Parcelable {
    public long id;
    public String text;
    public String publishDate;
    public String endDate;
    public int timeout;
    public int relativeTimeout;
    public Date localEndTime;
    public List<QuestionAnswer> answers;

    public EventQuestion() {
    }

    protected EventQuestion(Parcel in) {
        this.id = in.readLong();
        this.text = in.readString();
        this.publishDate = in.readString();
        this.endDate = in.readString();
        this.timeout = in.readInt();
        this.relativeTimeout = in.readInt();
        long tmpLocalEndTime = in.readLong();
        // -1 marks a missing date: writeToParcel sends -1 for a null localEndTime and this reads
        // it back as null, while any other value, such as 1000, becomes new Date(1000).
        this.localEndTime = tmpLocalEndTime != -1 ? new Date(tmpLocalEndTime) : null;
        // readList appends to an existing list, so answers is first set to a new ArrayList and is
        // never null after reading.
        this.answers = new ArrayList<>();
        in.readList(this.answers, QuestionAnswer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.text);
        dest.writeString(this.publishDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.timeout);
        dest.writeInt(this.relativeTimeout);
        dest.writeLong(this.localEndTime != null ? this.localEndTime.getTime() : -1);
        // writeList stores each answer with its class name, which is why the reader passes
        // QuestionAnswer's class loader.
        dest.writeList(this.answers);
    }

    public static final Creator<EventQuestion> CREATOR = new EventQuestionCreator();
}
