package mobi.eldaren.activities;

import android.view.View;

import mobi.eldaren.models.UserList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class SearchActivity$7 implements RequestListener {

final SearchActivity activity;
	
	SearchActivity$7(SearchActivity createContactActivity) {
	    activity = createContactActivity;
	}
	
	@Override
	public void onRequestSuccess(Object result) {
		handleSearchResults((UserList) result);
	}
	
	@Override
	public void onRequestFailure(TerenError error) {
		if(activity.isFinishing()) return;
		// Only the footer spinner is hidden here, and the error goes to handleError.
		activity.loadingView.setVisibility(View.GONE);
        activity.handleError(error);
	}

	public void handleSearchResults(UserList response) {
		if(activity.isFinishing())
			return;
		
		// Clears again so the list holds only rows from this response.
		SearchActivity.getContacts(activity).clear();
		activity.userIds.clear();
		activity.contactIds.clear();
		activity.adapter.notifyDataSetChanged();
		
		SearchActivity.loadRelationships(activity, response);
	}

}
