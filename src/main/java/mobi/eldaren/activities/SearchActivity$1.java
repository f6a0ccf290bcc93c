package mobi.eldaren.activities;

import android.text.TextUtils;

import mobi.eldaren.ui.ClearEditText;

public class SearchActivity$1 implements ClearEditText.QueryTextListener {

	final SearchActivity activity;
	
	SearchActivity$1(SearchActivity createContactActivity) {
	    activity = createContactActivity;
	}

	@Override
	public void onQueryTextChange(String text) {
	    // Searches only from two characters on. Shorter text does not search, and clearing is
	    // handled by didClearText.
	    if(!TextUtils.isEmpty(text) && text.length() >= 2)
	    	SearchActivity.search(activity, text);
	}

}
