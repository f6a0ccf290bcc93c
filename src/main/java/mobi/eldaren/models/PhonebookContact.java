/*
 * Adds to the basic contact a matched User, a contact kind, a row kind, a label and follow flags.
 * Its status starts as INVITE.
 */
package mobi.eldaren.models;

public class PhonebookContact extends PhonebookContactBasic {

	public User user;

	public PhonebookContact.ContactType type;

	public PhonebookContact.ItemType itemType;

	public PhonebookContact.ContactStatus status = ContactStatus.INVITE;
	
	public String label;

	public boolean	following;
	
	public boolean	request_pending;
	
	public enum ContactType {
		NETWORK, PHONE
	}
	
	public enum ContactStatus {
		INVITE, FOLLOWING, FOLLOW, FOLLOW_PENDING
	}

	public enum ItemType {
		HEADER, ITEM
	}

}
