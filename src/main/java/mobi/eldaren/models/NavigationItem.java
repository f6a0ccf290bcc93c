/*
 * Holds a name with two ints, icon and action. The empty constructor leaves name null and both
 * ints zero.
 */
package mobi.eldaren.models;

public class NavigationItem {

	public String	name;

	public int	icon;

	public int action;

	public NavigationItem() {

	}

	public NavigationItem(String name, int icon, int action) {
		this.name = name;
		this.icon = icon;
		this.action = action;
	}

}
