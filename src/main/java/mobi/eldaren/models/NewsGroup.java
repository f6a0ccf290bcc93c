/*
 * Wraps a NewsList, created empty in the constructor, with an expanded flag.
 */
package mobi.eldaren.models;

public class NewsGroup {
	
	public NewsGroup(){
	    items = new NewsList();
	}

	public NewsList items;
	
	public boolean expanded;

}
