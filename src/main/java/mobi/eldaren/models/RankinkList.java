/*
 * Gives an ArrayList of RankingEntry its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class RankinkList extends ArrayList<RankingEntry> {

	private static final long	serialVersionUID	= 8025329721943795430L;

}
