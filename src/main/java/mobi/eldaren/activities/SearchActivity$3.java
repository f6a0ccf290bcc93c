package mobi.eldaren.activities;

import mobi.eldaren.network.Api;
import mobi.eldaren.ui.ClearEditText;

class SearchActivity$3 implements ClearEditText.Listener {

final SearchActivity activity;
	
	SearchActivity$3(SearchActivity createContactActivity) {
	    activity = createContactActivity;
	}
	
	@Override
	public void didClearText() {
		// Drops the search results and cancels pending search requests, then rebuilds the
		// phonebook and suggested lists.
		SearchActivity.getContacts(activity).clear();
		activity.userIds.clear();
		activity.contactIds.clear();
		activity.adapter.notifyDataSetChanged();
		
		Api.getInstance().cancelSearchUsers();
		Api.getInstance().cancelGetUserRelationship();
		
		activity.loadPhonebookRecommend();
	}

}
