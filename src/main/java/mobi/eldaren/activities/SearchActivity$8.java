package mobi.eldaren.activities;

import mobi.eldaren.models.PhonebookContact;
import mobi.eldaren.models.RelationshipList;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Builds search rows once relationships arrive, using the user list this request was started for.
 */
class SearchActivity$8 implements RequestListener {

final SearchActivity activity;
	final UserList users;
	
	SearchActivity$8(SearchActivity createContactActivity, UserList response) {
	    activity = createContactActivity;
	    users = response;
	}
	
	@Override
	public void onRequestSuccess(Object result) {
		handleRelationships((RelationshipList) result);
	}
	
	@Override
	public void onRequestFailure(TerenError error) {
		if(activity.isFinishing()) return;
        if (error.getStatusCode() == 401) {
        	activity.forceLogout();
        } else {
        	// Failures other than 401 still set both flags, so loading ends with no rows.
        	activity.phonebookLoaded = true;
        	activity.recommendUsersLoaded = true;
        	activity.updateLoadingState();
        }
	}

	public void handleRelationships(RelationshipList response) {
		if(activity.isFinishing())
			return;
		
	    if (response != null) {
        	for (User user : users) {
        		// Users with no relationship entry are left out of the list.
        		if(response.containsKey(user.id)) {
        			user.relationship = response.get(user.id);
        			
        			PhonebookContact phonebookContact = new PhonebookContact();
					phonebookContact.user = user;
					// A derived id: the hash of the id joined to the name. For example, id 42 and
					// name "Ann" hash the string "42Ann". The same value goes into contactIds.
					phonebookContact.contactId = (user.id + user.name).hashCode();
					phonebookContact.name = user.name;
					phonebookContact.type = PhonebookContact.ContactType.NETWORK;
		    		if(user.relationship.following)
		    			phonebookContact.status = PhonebookContact.ContactStatus.FOLLOWING;
		    		else
		    			phonebookContact.status = PhonebookContact.ContactStatus.FOLLOW;
		    		
		    		phonebookContact.itemType = PhonebookContact.ItemType.ITEM;
		    		
		    		SearchActivity.getContacts(activity).add(phonebookContact);
		    		activity.userIds.add(user.id);
		    		activity.contactIds.add((long) (user.id + user.name).hashCode());
        		}
	        }
	        
	        activity.adapter.notifyDataSetChanged();
        }
	    
	    // Search results replace both stages, so both flags are set together.
	    activity.phonebookLoaded = true;
    	activity.recommendUsersLoaded = true;
    	activity.updateLoadingState();
	}

}
