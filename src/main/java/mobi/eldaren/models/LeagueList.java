/*
 * Gives an ArrayList of League its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class LeagueList extends ArrayList<League> {

	private static final long	serialVersionUID	= 596450000611429234L;

}
