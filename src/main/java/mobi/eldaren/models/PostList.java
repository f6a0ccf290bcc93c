/*
 * Gives an ArrayList of Post its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class PostList extends ArrayList<Post> {

	private static final long	serialVersionUID	= -347090110011851799L;

}
