/*
 * Gives an ArrayList of boxed Long ids its own named type.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class IdList extends ArrayList<Long> {

	private static final long	serialVersionUID	= 805142640211064984L;

}
