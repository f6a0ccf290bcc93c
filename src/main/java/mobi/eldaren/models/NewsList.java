/*
 * Gives an ArrayList of News its own named type. A new list starts empty.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class NewsList extends ArrayList<News> {
	
	public NewsList(){
		super();
	}

}
