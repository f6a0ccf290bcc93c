package mobi.eldaren.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchActivity$2 implements android.widget.TextView.OnEditorActionListener {

final SearchActivity activity;
	
	SearchActivity$2(SearchActivity createContactActivity) {
	    activity = createContactActivity;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    // The Done key searches with the full text, even if it is shorter than two characters.
	    // Returning false leaves the default Done handling in place.
	    if (actionId == EditorInfo.IME_ACTION_DONE) {
	    	SearchActivity.search(activity, activity.searchView.getText().toString());
	    }
	    return false;
	}

}
