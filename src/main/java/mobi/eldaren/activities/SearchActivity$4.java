package mobi.eldaren.activities;

import android.view.View;

import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.ConfirmDialogFragment;

class SearchActivity$4 implements ConfirmDialogFragment.ConfirmDialogListener {

final SearchActivity activity;
	
	SearchActivity$4(SearchActivity createContactActivity) {
	    activity = createContactActivity;
	}
	
	@Override
	public void onConfirm() {
		// Stored so later visits upload the phonebook when the screen opens.
		TerenApp.getApp().setUploadPhonebook(true);
		
		activity.isLoading = true;
    	activity.supportInvalidateOptionsMenu();
    	
    	activity.loadingView.setVisibility(View.VISIBLE);
    	
    	// clear contacts
    	activity.contactIds.clear();
    	activity.userIds.clear();
		SearchActivity.getContacts(activity).clear();
		activity.adapter.notifyDataSetInvalidated();
		
		// Both flags are reset so the spinner stays up until the reload started by the upload
		// finishes both stages.
		activity.recommendUsersLoaded = false;
		activity.phonebookLoaded = false;
		
    	// check the server for updated phonebook data
	    activity.uploadPhoneBook();
	}

	@Override
	public void onCancel() {
		
	}

}
