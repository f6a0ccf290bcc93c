/*
 * Pairs an EventQuestion with its correct and user QuestionAnswer, a state string, a Joda-Time
 * Period and a joker flag. It derives a sort key from state and moves through a Parcel, where the
 * Period travels by Java serialization. EventQuestionItemCreator rebuilds items through the Parcel
 * constructor, which reads fields in write order.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.Period;

public class EventQuestionItem implements Parcelable {
    public EventQuestion question;
    public QuestionAnswer correctAnswer;
    public QuestionAnswer userAnswer;
    public String state;
    public Period period;
    public boolean joker;

    public EventQuestionItem() {
    }

    /**
     * Keys compare as strings, so sorting by them yields "A" items, then "C", then "D"; matching
     * ignores case, so "correct_answer" gives "C", and a null state falls through to "A" because
     * equalsIgnoreCase returns false for null.
     */
    public String getSortName() {
        // missed questions sort last, answered ones before them
        if ("MISSED".equalsIgnoreCase(state)) {
            return "D";
        } else if ("ANSWERED".equalsIgnoreCase(state)
                || "CORRECT_ANSWER".equalsIgnoreCase(state)
                || "WRONG_ANSWER".equalsIgnoreCase(state)) {
            return "C";
        } else {
            // any other state sorts first
            return "A";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three nested models are written with flags 0, and a null one reads back as null.
        dest.writeParcelable(this.question, 0);
        dest.writeParcelable(this.correctAnswer, 0);
        dest.writeParcelable(this.userAnswer, 0);
        dest.writeString(this.state);
        dest.writeSerializable(this.period);
        dest.writeByte(this.joker ? (byte) 1 : (byte) 0);
    }

    EventQuestionItem(Parcel in) {
        this.question = in.readParcelable(EventQuestion.class.getClassLoader());
        this.correctAnswer = in.readParcelable(QuestionAnswer.class.getClassLoader());
        this.userAnswer = in.readParcelable(QuestionAnswer.class.getClassLoader());
        this.state = in.readString();
        // Reads the Period back through Java serialization and casts it; a null period written by
        // writeSerializable returns as null.
        this.period = (Period) in.readSerializable();
        this.joker = in.readByte() != 0;
    }

    public static final Creator<EventQuestionItem> CREATOR = new EventQuestionItemCreator();

}
