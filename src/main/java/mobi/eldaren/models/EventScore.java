/*
 * Holds host and guest scores, plus a details line, all as plain strings.
 */
package mobi.eldaren.models;

public class EventScore {

	public String	hostScore;

	public String	guestScore;
	
	public String scoreDetails;

}
