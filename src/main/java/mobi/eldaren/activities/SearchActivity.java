package mobi.eldaren.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.PhonebookContact;
import mobi.eldaren.models.PhonebookContactList;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.ui.ClearEditText;

import unnamed.PhonebookContactAdapter;

/**
 * Find Friends screen. With an empty query it lists phonebook matches followed by suggested users.
 * Once the user types a query of two or more characters, it lists server search results instead.
 */
public class SearchActivity extends BaseActionBarActivity {
	
	private PhonebookContactList contacts;
	/**
	 * Runs in step with contacts: userIds.get(i) is the user on row contacts.get(i), so
	 * indexOf(user.id) finds a row. Header rows hold -1 for the phonebook section and -2 for the
	 * suggested section.
	 */
	List<Long> userIds;
	List<Long> contactIds;
	
	PhonebookContactAdapter adapter;
	private ListView listView;
	private View footerView;
	
	ClearEditText searchView;
	
	boolean isLoading;
	
	private boolean phonebookUploaded;
	
	/**
	 * The loading state clears only when both flags are true. The phonebook and recommendation
	 * stages set one flag each, and the search path sets both.
	 */
	boolean phonebookLoaded;
	boolean recommendUsersLoaded;
	
	View loadingView;
	
	static void search(SearchActivity activity, String text) {
		activity.performSearch(text);
	}
	
	static void loadRelationships(SearchActivity activity, UserList users) {
		activity.handleUserList(users);
	}
	
	public static PhonebookContactList getContacts(SearchActivity act) {
		return act.contacts;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_search);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setTitle(getResources().getString(R.string.title_find_friends));
	    
        listView = (ListView)findViewById(R.id.search_list);
        
        footerView = getLayoutInflater().inflate(R.layout.footer_layout, null);
	    loadingView = footerView.findViewById(R.id.footer_loading);
	    // Added before setAdapter because older ListView versions reject footers added later.
	    // Passing false keeps the spinner row from being selectable.
	    listView.addFooterView(footerView, null, false);
	    
        contacts = new PhonebookContactList();
        userIds = new ArrayList<Long>();
        contactIds = new ArrayList<Long>();
        
	    adapter = new PhonebookContactAdapter(this, this);
        listView.setAdapter(adapter);
        
	    // whether the phonebook has already been uploaded
	    phonebookUploaded = TerenApp.getApp().getUploadPhonebook();
	    // Re-uploads only when sharing was accepted earlier and the device has contacts. Otherwise
	    // it goes straight to the recommendation chain.
	    if(phonebookUploaded && TerenApp.getApp().getContactList().size() > 0){
	    	isLoading = true;
	    	// Invalidating reruns onPrepareOptionsMenu, so the loading item follows isLoading.
	    	supportInvalidateOptionsMenu();
	    	
	    	loadingView.setVisibility(View.VISIBLE);
			
	    	// check the server for updated phonebook data
		    uploadPhoneBook();
	    } else {
	    	isLoading = true;
	    	supportInvalidateOptionsMenu();
	    	
	    	loadingView.setVisibility(View.VISIBLE);
			
		    loadPhonebookRecommend();
	    }	    
	    
	    searchView = (ClearEditText) findViewById(R.id.searchView);
	    searchView.setQueryTextListener(new SearchActivity$1(this));
	    
	    searchView.setOnEditorActionListener(new SearchActivity$2(this));
	    
	    searchView.setListener(new SearchActivity$3(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Activity begin for Google Analytics
        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Find Friends");
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.search, menu);
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    menu.findItem(R.id.action_search_loading).setVisible(isLoading);
	    // The share action stays offered until the phonebook has been uploaded.
	    menu.findItem(R.id.action_search_share).setVisible(!phonebookUploaded);
	    
	    return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
	            
	        case R.id.action_search_share:
	            cropPhoto();
	            break;
	            
	        default:
	            break;
	    }
	    // Handled items still pass through to super.
	    return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onPhonebookUploaded() {
    	super.onPhonebookUploaded();
    	// Hides the share item, then fetches matches for the freshly uploaded phonebook.
    	phonebookUploaded = true;
    	supportInvalidateOptionsMenu();
    	
    	loadPhonebookRecommend();
    }
    
    @Override
    public void onPhonebookFailed() {
    	super.onPhonebookFailed();
    	// A failed upload still loads recommendations, so the screen does not stay in its loading
    	// state.
    	loadPhonebookRecommend();
    }
    
    private void cropPhoto() {
		showConfirmDialog(
				getString(R.string.sharedialog_title),
				getString(R.string.sharedialog_message),
				getString(R.string.sharedialog_share),
				getString(R.string.sharedialog_notnow),
				new SearchActivity$4(this)
		);
	}
	
	public void loadPhonebookRecommend() {
		Api.getInstance().friendPhonebookRecommend(new SearchActivity$5(this));
	}

	public void loadRecommendUsers() {
		Api.getInstance().getRecommendedFriends(new SearchActivity$6(this));
	}
	
	private void performSearch(String authorText) {
		// Cancels every pending request first, so a late response from an earlier query or from
		// the recommendation chain cannot append rows to the new results.
		Api.getInstance().cancelSearchUsers();
		Api.getInstance().cancelFriendPhonebookRecommend();
		Api.getInstance().cancelGetRecommendedFriends();
		
		Api.getInstance().cancelGetUserRelationship();

		// All three lists are cleared together to keep row positions aligned.
		contacts.clear();
		userIds.clear();
		contactIds.clear();
		adapter.notifyDataSetChanged();
		
		loadingView.setVisibility(View.VISIBLE);
		
		Api.getInstance().searchUsers(authorText.trim(), new SearchActivity$7(this));
	}

	/**
	 * Looks up relationships for all results before any row is added. A null response ends loading
	 * with an empty list.
	 */
	private void handleUserList(final UserList response) {
		if (response != null) {
			// get the relationship for each
			long[] selectionUserIds = new long[response.size()];
			for (int i = 0; i < response.size(); i++) {
				selectionUserIds[i] = response.get(i).id;
			}
			
			Api.getInstance().getUsersRelationship(selectionUserIds, new SearchActivity$8(this, response));
		} else {
			phonebookLoaded = true;
        	recommendUsersLoaded = true;
        	updateLoadingState();
		}
	}
	
	/**
	 * Whichever stage finishes last hides the spinner and refreshes the list.
	 */
	final void updateLoadingState() {
		if(phonebookLoaded && recommendUsersLoaded) {
			isLoading = false;
	    	supportInvalidateOptionsMenu();
	    	loadingView.setVisibility(View.GONE);
	    	
	    	adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUserFollow(User user) {
		// Events for users that are not listed are ignored.
		if(userIds.contains(user.id)) {
			contacts.get(userIds.indexOf(user.id)).following = true;
			contacts.get(userIds.indexOf(user.id)).status = PhonebookContact.ContactStatus.FOLLOWING;
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUserUnfollow(User user) {
		if(userIds.contains(user.id)) {
			contacts.get(userIds.indexOf(user.id)).following = false;
			contacts.get(userIds.indexOf(user.id)).status = PhonebookContact.ContactStatus.FOLLOW;
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void OnUserRequestFailed(User user) {
		if(userIds.contains(user.id)) {
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUserFollowPending(User user) {
		if(userIds.contains(user.id)) {
			contacts.get(userIds.indexOf(user.id)).following = true;
			contacts.get(userIds.indexOf(user.id)).status = PhonebookContact.ContactStatus.FOLLOW_PENDING;
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}
}
