/*
 * Pairs a string id and name with a support-library Fragment. The no-argument constructor leaves
 * all three null.
 */
package mobi.eldaren.models;

import android.support.v4.app.Fragment;

public class MatchPage {

	public String	id;

	public String	name;

	public Fragment		fragment;

	public MatchPage() {

	}

	public MatchPage(String id, String name, Fragment fragment) {
		this.id = id;
		this.name = name;
		this.fragment = fragment;
	}

}
