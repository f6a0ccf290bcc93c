/*
 * Gives an ArrayList of FollowRequest its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class FollowRequestList extends ArrayList<FollowRequest> {

	private static final long	serialVersionUID	= 1870259326970466346L;

}
