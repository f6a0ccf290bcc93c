/*
 * Describes one news entry: who acted, an action string, the subject acted on, and when. Six
 * getters turn action into display text by looking up string resources through the TerenApp
 * application object. Each getter tests the same six constants in the same order. The "More"
 * variants add a plural phrase picked by a count. Because the constants are the receivers of
 * equalsIgnoreCase, a null or unknown action never throws and makes every getter return an empty
 * string.
 */
package mobi.eldaren.models;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

public class News {
	
	/**
	 * This is an inner, non-static class, so creating one directly needs an enclosing News
	 * instance. It gathers the fields any subject may need: a user, host and guest participants, a
	 * name, a photo and a type.
	 */
	public class NewsSubject {
		
		public long id;
		public String token;
		public User user;
		public String name;
		public String photoUrl;
		public Participant host;
		public Participant guest;
		public String type;
		public boolean publicProfile;

	}

	/**
	 * Matched against action ignoring case, so "up" or "Up" also select UP.
	 */
	public static final String	UP				= "UP";
	public static final String	COMMENT			= "COMMENT";
	public static final String	FOLLOW			= "FOLLOW";
	public static final String FOLLOW_REQUEST	= "FOLLOW_REQUEST";
	public static final String	FRIEND_JOINED	= "FRIEND_JOINED";
	public static final String	EVENT_WINNER	= "EVENT_WINNER";

	public User who;

	/**
	 * Holds one of the constants above. Any other value, including null, yields "" from every
	 * getter.
	 */
	public String action;

	public NewsSubject what;

	/**
	 * Kept as the raw string; nothing here parses it.
	 */
	public String when;

	/**
	 * Gives the plain phrase for a single actor. FRIEND_JOINED uses joined_teren, which every
	 * getter in this class shares.
	 */
	public String getActionText() {
		if (UP.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.upped_your_post);
		else if (COMMENT.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.wished_your_post);
		else if (FOLLOW.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.follows_you);
		else if (FOLLOW_REQUEST.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.sent_you_follow_request);
		else if (FRIEND_JOINED.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.joined_teren);
		else if (EVENT_WINNER.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.won_a_quiz);
		else
			return "";
	}

	/**
	 * Builds "<and-phrase> <plural phrase>". UP and COMMENT use the othersargument plural; FOLLOW,
	 * FOLLOW_REQUEST and FRIEND_JOINED use otherargument. extra only chooses the plural form, for
	 * example 1 versus 3. No format arguments are passed, so this call does not insert the number.
	 * EVENT_WINNER returns and_won_a_quiz alone and ignores extra.
	 */
	public String getActionTextMore(int extra) {
		if (UP.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_upped_your_post) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.othersargument, extra);
		else if (COMMENT.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_wished_your_post) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.othersargument, extra);
		else if (FOLLOW.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_follows_you) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (FOLLOW_REQUEST.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_sent_you_follow_request) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (FRIEND_JOINED.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.joined_teren) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (EVENT_WINNER.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_won_a_quiz);
		else
			return "";
	}

	/**
	 * Same mapping as getActionText, but with the _guy resources. FRIEND_JOINED still uses
	 * joined_teren.
	 */
	public String getYouActionText() {
		if (UP.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.upped_your_post_guy);
		else if (COMMENT.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.wished_your_post_guy);
		else if (FOLLOW.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.follows_you_guy);
		else if (FOLLOW_REQUEST.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.sent_you_follow_request_guy);
		else if (FRIEND_JOINED.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.joined_teren);
		else if (EVENT_WINNER.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.won_a_quiz_guy);
		else
			return "";
	}

	/**
	 * Mirrors getActionTextMore with the _guy resources and the same choice of plural per action.
	 * EVENT_WINNER again ignores extra.
	 */
	public String getYouActionTextMore(int extra) {
		if (UP.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_upped_your_post_guy) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.othersargument, extra);
		else if (COMMENT.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_wished_your_post_guy) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.othersargument, extra);
		else if (FOLLOW.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_follows_you_guy) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (FOLLOW_REQUEST.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_sent_you_follow_request_guy) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (FRIEND_JOINED.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.joined_teren) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (EVENT_WINNER.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_won_a_quiz_guy);
		else
			return "";
	}

	/**
	 * Uses a separate resource set: posted_wall, wished_you, followed and requested_follow.
	 * EVENT_WINNER shares won_a_quiz with getActionText.
	 */
	public String getActionTextYou() {
		if (UP.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.posted_wall);
		else if (COMMENT.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.wished_you);
		else if (FOLLOW.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.followed);
		else if (FOLLOW_REQUEST.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.requested_follow);
		else if (FRIEND_JOINED.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.joined_teren);
		else if (EVENT_WINNER.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.won_a_quiz);
		else
			return "";
	}

	/**
	 * Uses the "and_" forms of getActionTextYou's resources with the same plural choice.
	 * EVENT_WINNER returns won_a_quiz with no "and" prefix and no plural, and ignores extra.
	 */
	public String getActionTextYouMore(int extra) {
		if (UP.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_posted_wall) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.othersargument, extra);
		else if (COMMENT.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_wished_you) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.othersargument, extra);
		else if (FOLLOW.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_followed) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (FOLLOW_REQUEST.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.and_requested_follow) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (FRIEND_JOINED.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.joined_teren) + " " + TerenApp.getApp().getResources().getQuantityString(R.plurals.otherargument, extra);
		else if (EVENT_WINNER.equalsIgnoreCase(action))
			return TerenApp.getApp().getString(R.string.won_a_quiz);
		else
			return "";
	}
}
