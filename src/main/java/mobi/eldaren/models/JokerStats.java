/*
 * Holds three joker counters. They are built either from explicit values or by copying the same
 * three fields from a ProfileStats.
 */
package mobi.eldaren.models;

public class JokerStats {
	
	public long privilegedStartPoints;
	public long currentJokerPoints;
	public long jokers;
	
	public JokerStats(long privilegedStartPoints, long currentJokerPoints,
			long jokers) {
		super();
		this.privilegedStartPoints = privilegedStartPoints;
		this.currentJokerPoints = currentJokerPoints;
		this.jokers = jokers;
	}
	
	/**
	 * Reads stats straight away, so a null argument throws NullPointerException.
	 */
	public JokerStats(ProfileStats stats) {
		privilegedStartPoints = stats.privilegedStartPoints;
		currentJokerPoints = stats.currentJokerPoints;
		jokers = stats.jokers;
	}

}
