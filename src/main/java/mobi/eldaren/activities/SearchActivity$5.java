package mobi.eldaren.activities;

import java.util.Collections;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.PhonebookContact;
import mobi.eldaren.models.PhonebookContactBasic;
import mobi.eldaren.models.PhonebookContactList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Handles phonebook matches. Every outcome except 401 goes on to loadRecommendUsers, so suggested
 * rows always come after phonebook rows.
 */
class SearchActivity$5 implements RequestListener {

final SearchActivity activity;
	
	SearchActivity$5(SearchActivity createContactActivity) {
	    activity = createContactActivity;
	}
	
	@Override
	public void onRequestSuccess(Object result) {
		handlePhonebookResponse((PhonebookContactList) result);
	}
	
	@Override
	public void onRequestFailure(TerenError error) {
		if(activity.isFinishing()) return;
        // A 401 logs out and stops the chain, so the loading state is not cleared.
        if (error.getStatusCode() == 401) {
        	activity.forceLogout();
        } else if(error.getStatusCode() == 404){
        	activity.loadRecommendUsers();
        	activity.phonebookLoaded = true;
        	activity.updateLoadingState();
        } else {
        	activity.loadRecommendUsers();
        	activity.phonebookLoaded = true;
        	activity.updateLoadingState();
        }
	}

	public void handlePhonebookResponse(PhonebookContactList response) {
		if(activity.isFinishing())
			return;
		
		// Contacts of the phone book who are not on the network are listed after the matches, to be
		// invited.
		PhonebookContactList invites = new PhonebookContactList();
		if (TerenApp.getApp().getUploadPhonebook()) {
			for (PhonebookContactBasic basic : TerenApp.getApp().getContactList()) {
				boolean matched = false;
				for (int i = 0; response != null && i < response.size(); i++)
					matched |= response.get(i).contactId == basic.contactId;
				if (!matched) {
					PhonebookContact invite = new PhonebookContact();
					invite.name = basic.name;
					invite.msisdn = basic.msisdn;
					invite.contactId = basic.contactId;
					invite.type = PhonebookContact.ContactType.PHONE;
					invite.itemType = PhonebookContact.ItemType.ITEM;
					invites.add(invite);
				}
			}
		}
		if((response != null && response.size() > 0) || invites.size() > 0) {
			PhonebookContact contact = new PhonebookContact();
			contact.name = activity.getResources().getString(R.string.section_phonebook_friends);
			contact.itemType = PhonebookContact.ItemType.HEADER;
			SearchActivity.getContacts(activity).add(contact);
			// The header gets -1 in both id lists so its position lines up with contacts.
			activity.userIds.add(-1l);
			activity.contactIds.add(-1l);
			
			// Row order follows the natural ordering of PhonebookContact.
			if (response == null)
				response = new PhonebookContactList();
			Collections.sort(response);
			
			for (PhonebookContact phonebookContact : response) {
				PhonebookContact contact2 = new PhonebookContact();
				contact2.user = phonebookContact.user;
				contact2.contactId = phonebookContact.contactId;
				contact2.name = phonebookContact.name;
				
				try {
					// The label comes from the device's own contact entry, looked up by contactId
					// as a string. If the lookup fails, the label stays unset and the row is still
					// added.
					mobi.eldaren.models.PhonebookContactBasic tempContact = TerenApp.getApp().getPhonebookContact(Long.toString(phonebookContact.contactId));
					contact2.label = tempContact.name;
				} catch (Exception e) {
					e.printStackTrace();
				}
				contact2.type = PhonebookContact.ContactType.NETWORK;
				if(phonebookContact.following)
					contact2.status = PhonebookContact.ContactStatus.FOLLOWING;
				else
					contact2.status = PhonebookContact.ContactStatus.FOLLOW;
				
				contact2.itemType = PhonebookContact.ItemType.ITEM;
				
				SearchActivity.getContacts(activity).add(contact2);
				activity.userIds.add(phonebookContact.user.id);
				activity.contactIds.add(phonebookContact.contactId);
			}
			Collections.sort(invites);
			for (PhonebookContact invite : invites) {
				SearchActivity.getContacts(activity).add(invite);
				activity.userIds.add(-1l);
				activity.contactIds.add(invite.contactId);
			}
		}
		
    	// Only phonebookLoaded is set here. recommendUsersLoaded is still false, so the spinner
    	// waits for the request just started.
    	activity.loadRecommendUsers();
    	activity.phonebookLoaded = true;
    	activity.updateLoadingState();
	}

}
