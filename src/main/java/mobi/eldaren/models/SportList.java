/*
 * Gives an ArrayList of Sport its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class SportList extends ArrayList<Sport> {

	private static final long	serialVersionUID	= -3028644160553257562L;

}
