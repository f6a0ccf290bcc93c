/*
 * Holds a contact's msisdn, name and id, each marked @Expose for Gson, and sorts contacts by name
 * ignoring case.
 */
package mobi.eldaren.models;

import com.google.gson.annotations.Expose;

public class PhonebookContactBasic implements Comparable<PhonebookContactBasic> {

	@Expose
	public String msisdn;

	@Expose
	public String name;

	@Expose
	public long contactId;
	

	@Override
	public int compareTo(PhonebookContactBasic another) {
		return this.name.compareToIgnoreCase(another.name);
	}

}
