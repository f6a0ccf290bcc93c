package mobi.eldaren.activities;

import mobi.eldaren.R;
import mobi.eldaren.models.PhonebookContact;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class SearchActivity$6 implements RequestListener {

final SearchActivity activity;
	
	SearchActivity$6(SearchActivity createContactActivity) {
	    activity = createContactActivity;
	}
	
	@Override
	public void onRequestSuccess(Object result) {
		handleRecommendedUsers((UserList) result);			
	}
	
	@Override
	public void onRequestFailure(TerenError error) {
		if(activity.isFinishing()) return;
        if (error.getStatusCode() == 401) {
        	activity.forceLogout();
        } else {
        	// Failures other than 401 still mark this stage done, so loading can finish.
        	activity.recommendUsersLoaded = true;
        	activity.updateLoadingState();
        }
	}

	/**
	 * Appends suggested users after any phonebook rows.
	 */
	public void handleRecommendedUsers(UserList response) {
		if(activity.isFinishing())
			return;
		
		if(response != null) {
			// only add the section if at least one user is not listed yet
			boolean userExists = false;
			// The header is added only if some user is not listed yet. For example, if every
			// suggested user is already a phonebook match, no suggested section appears.
			for (User userTemp : response) {
				if(activity.userIds.contains(userTemp.id)) continue;
				
				userExists = true;
			}
			
			if(userExists) {
				PhonebookContact contact = new PhonebookContact();
				contact.name = activity.getResources().getString(R.string.section_suggested_friends);
				contact.itemType = PhonebookContact.ItemType.HEADER;
				SearchActivity.getContacts(activity).add(contact);
				activity.userIds.add(-2l);
				activity.contactIds.add(-2l);
				
		    	for (User user : response) {
		    		PhonebookContact phonebookContact;
		    		// A user who is already listed has that row overwritten in place, with status
		    		// set to FOLLOW. Only new users are appended, and only to contacts and
		    		// userIds.
		    		if(activity.userIds.contains(user.id)) {
						phonebookContact = SearchActivity.getContacts(activity).get(activity.userIds.indexOf(user.id));
		    		} else {
		    			phonebookContact = new PhonebookContact();
		    		}
		    			
		    		phonebookContact.user = user;
		    		phonebookContact.name = user.name;
		    		
		    		phonebookContact.status = PhonebookContact.ContactStatus.FOLLOW;
		    		phonebookContact.type = PhonebookContact.ContactType.NETWORK;
					phonebookContact.itemType = PhonebookContact.ItemType.ITEM;
					if(!activity.userIds.contains(user.id)) {
						SearchActivity.getContacts(activity).add(phonebookContact);
						activity.userIds.add(user.id);
					}
		        }
			}
		}
        
    	activity.recommendUsersLoaded = true;
    	activity.updateLoadingState();
    }

}
