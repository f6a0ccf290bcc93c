/*
 * Holds six long counters: follower, following and post counts, plus the three joker values that
 * JokerStats copies.
 */
package mobi.eldaren.models;

public class ProfileStats {

	public long	followersCount;

	public long	followingCount;

	public long	postCount;
	
	public long privilegedStartPoints;
	
	public long currentJokerPoints;
	
	public long jokers;

}
