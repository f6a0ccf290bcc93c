/*
 * Bundles an event's id and token with its Sport, League, host and guest Participant, Stadium, two
 * User roles and two scores, plus a set of string, int and boolean fields, and flattens all of it
 * into a Parcel. writeToParcel and the Parcel constructor walk the same 25 fields in the same
 * order, and EventCreator calls that constructor; Archive embeds an Event.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {
    public long id;
    public String token;
    public Sport sport;
    public League league;
    public Participant host;
    public Participant guest;
    public String startDate;
    public Stadium stadium;
    public int hostScore;
    public int guestScore;
    public User gamemaster;
    public User commentator;
    public String playChannel;
    public boolean finished;
    public String time;
    public String additionalScore;
    public boolean usersNotified;
    public String prizeUrl;
    public String prizeDescription;
    public String scoreDetails;
    public boolean publicChatAvailable;
    public String type;
    public int numberOfQuestions;
    public int numberOfQuestionsAnswered;
    public boolean jokerAvailable;

    public Event() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: a new field must be added at the same position in the
        // Parcel constructor, or every later read shifts.
        dest.writeLong(this.id);
        dest.writeString(this.token);
        // Nested models are written with flags 0, so the caller's flags are not forwarded; a null
        // reference is written as a null marker and reads back as null.
        dest.writeParcelable(this.sport, 0);
        dest.writeParcelable(this.league, 0);
        dest.writeParcelable(this.host, 0);
        dest.writeParcelable(this.guest, 0);
        dest.writeString(this.startDate);
        dest.writeParcelable(this.stadium, 0);
        dest.writeInt(this.hostScore);
        dest.writeInt(this.guestScore);
        dest.writeParcelable(this.gamemaster, 0);
        dest.writeParcelable(this.commentator, 0);
        dest.writeString(this.playChannel);
        // Each boolean takes one byte, 1 or 0; reading treats any non-zero byte as true.
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeString(this.time);
        dest.writeString(this.additionalScore);
        dest.writeByte(this.usersNotified ? (byte) 1 : (byte) 0);
        dest.writeString(this.prizeUrl);
        dest.writeString(this.prizeDescription);
        dest.writeString(this.scoreDetails);
        dest.writeByte(this.publicChatAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
        dest.writeInt(this.numberOfQuestions);
        dest.writeInt(this.numberOfQuestionsAnswered);
        dest.writeByte(this.jokerAvailable ? (byte) 1 : (byte) 0);
    }

    Event(Parcel in) {
        this.id = in.readLong();
        this.token = in.readString();
        // Each nested read passes that model's class loader so readParcelable can resolve the
        // concrete class name stored in the Parcel.
        this.sport = in.readParcelable(Sport.class.getClassLoader());
        this.league = in.readParcelable(League.class.getClassLoader());
        this.host = in.readParcelable(Participant.class.getClassLoader());
        this.guest = in.readParcelable(Participant.class.getClassLoader());
        this.startDate = in.readString();
        this.stadium = in.readParcelable(Stadium.class.getClassLoader());
        // hostScore and guestScore are positional ints; swapping them on one side only exchanges
        // the scores without any error.
        this.hostScore = in.readInt();
        this.guestScore = in.readInt();
        // gamemaster and commentator are both User values read by position, so reordering them on
        // one side alone silently swaps the two users.
        this.gamemaster = in.readParcelable(User.class.getClassLoader());
        this.commentator = in.readParcelable(User.class.getClassLoader());
        this.playChannel = in.readString();
        this.finished = in.readByte() != 0;
        this.time = in.readString();
        this.additionalScore = in.readString();
        this.usersNotified = in.readByte() != 0;
        this.prizeUrl = in.readString();
        this.prizeDescription = in.readString();
        this.scoreDetails = in.readString();
        this.publicChatAvailable = in.readByte() != 0;
        this.type = in.readString();
        this.numberOfQuestions = in.readInt();
        this.numberOfQuestionsAnswered = in.readInt();
        this.jokerAvailable = in.readByte() != 0;
    }

    public static final Creator<Event> CREATOR = new EventCreator();
}
