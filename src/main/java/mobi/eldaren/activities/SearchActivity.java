/*
 * Shows a find-friends list that mixes phonebook matches, phonebook contacts to invite, suggested
 * users and free-text search results, all kept as parallel lists read by one adapter. On creation
 * it either re-uploads the stored phonebook, whose upload callbacks then load phonebook
 * recommendations, or loads those recommendations directly. The phonebook listener then requests
 * suggested users, and both loaded flags must be set before the spinner is hidden. Typing two or
 * more characters, or pressing done, cancels pending requests and starts a user search whose
 * results are listed after a relationship lookup. Follow callbacks find rows by user id and update
 * them in place.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.ConfirmDialogFragment;
import mobi.eldaren.models.PhonebookContact;
import mobi.eldaren.models.PhonebookContactBasic;
import mobi.eldaren.models.PhonebookContactList;
import mobi.eldaren.models.RelationshipList;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.ui.ClearEditText;

import mobi.eldaren.adapters.PhonebookContactAdapter;

public class SearchActivity extends BaseActionBarActivity {
	
	/**
	 * Rows handed to the adapter, both section headers and items; each load path clears and
	 * rebuilds it.
	 */
	private PhonebookContactList contacts;
	/**
	 * User id of each row, kept at the same index as contacts so the follow callbacks can find a
	 * row with indexOf; -1 marks the phonebook header and invite rows without an account, and -2
	 * marks the suggested header.
	 */
	List<Long> userIds;
	/**
	 * Phonebook contact id per row, or a hash of user id and name for search results; headers use
	 * -1 or -2.
	 */
	List<Long> contactIds;
	
	PhonebookContactAdapter adapter;
	private ListView listView;
	private View footerView;
	
	ClearEditText searchView;
	
	/**
	 * Drives the progress item in the action bar through onPrepareOptionsMenu; it is set before
	 * each load and cleared by updateLoadingState.
	 */
	boolean isLoading;
	
	/**
	 * While false, the share action stays visible so the user can agree to upload the phonebook.
	 */
	private boolean phonebookUploaded;
	
	/**
	 * The spinner is hidden only once both this and recommendUsersLoaded are true; error and empty
	 * paths set them too, so the spinner does not stay up.
	 */
	boolean phonebookLoaded;
	boolean recommendUsersLoaded;
	
	View loadingView;
	
	/**
	 * Entry points the static nested listeners use to reach private members of the activity.
	 */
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
	    // The footer is not selectable; its loading view is shown and hidden for each request.
	    listView.addFooterView(footerView, null, false);
	    
        contacts = new PhonebookContactList();
        userIds = new ArrayList<Long>();
        contactIds = new ArrayList<Long>();
        
	    adapter = new PhonebookContactAdapter(this, this);
        listView.setAdapter(adapter);
        
	    // whether the phonebook has already been uploaded
	    phonebookUploaded = TerenApp.getApp().getUploadPhonebook();
	    // The phonebook is re-uploaded only if sharing was accepted before and stored contacts
	    // exist. The overrides onPhonebookUploaded and onPhonebookFailed both go on to
	    // loadPhonebookRecommend, so both branches end in the same request chain.
	    if(phonebookUploaded && TerenApp.getApp().getContactList().size() > 0){
	    	isLoading = true;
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
	    // Text changes of two or more characters start a search, the done key searches the whole
	    // text, and clearing the field restores the phonebook list.
	    searchView.setQueryTextListener(new SearchQueryListener(this));
	    
	    searchView.setOnEditorActionListener(new SearchDoneListener(this));
	    
	    searchView.setListener(new SearchClearListener(this));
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
	    // Runs again after each supportInvalidateOptionsMenu call, so these two flags decide what
	    // the action bar shows.
	    menu.findItem(R.id.action_search_loading).setVisible(isLoading);
	    menu.findItem(R.id.action_search_share).setVisible(!phonebookUploaded);
	    
	    return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up navigation just closes the screen; the call to super still runs after the
	            // switch.
	            finish();
	            break;
	            
	        case R.id.action_search_share:
	            showSharePhonebookDialog();
	            break;
	            
	        default:
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onPhonebookUploaded() {
    	super.onPhonebookUploaded();
    	// Hides the share action now that the upload succeeded, then loads the matched contacts;
    	// on failure only the load is done.
    	phonebookUploaded = true;
    	supportInvalidateOptionsMenu();
    	
    	loadPhonebookRecommend();
    }
    
    @Override
    public void onPhonebookFailed() {
    	super.onPhonebookFailed();
    	loadPhonebookRecommend();
    }
    
    private void showSharePhonebookDialog() {
		showConfirmDialog(
				getString(R.string.sharedialog_title),
				getString(R.string.sharedialog_message),
				getString(R.string.sharedialog_share),
				getString(R.string.sharedialog_notnow),
				new PhonebookShareConfirmListener(this)
		);
	}
	
	public void loadPhonebookRecommend() {
		// On success this fills the phonebook section and then chains to loadRecommendUsers; see
		// PhonebookRecommendListener.
		Api.getInstance().friendPhonebookRecommend(new PhonebookRecommendListener(this));
	}

	public void loadRecommendUsers() {
		Api.getInstance().getRecommendedFriends(new RecommendedUsersListener(this));
	}
	
	/**
	 * Cancels every pending list request first, so a late phonebook, suggestion or relationship
	 * response cannot append rows to the search results. It then empties all three lists before
	 * searching for the trimmed text.
	 */
	private void performSearch(String authorText) {
		Api.getInstance().cancelSearchUsers();
		Api.getInstance().cancelFriendPhonebookRecommend();
		Api.getInstance().cancelGetRecommendedFriends();
		
		Api.getInstance().cancelGetUserRelationship();

		contacts.clear();
		userIds.clear();
		contactIds.clear();
		adapter.notifyDataSetChanged();
		
		loadingView.setVisibility(View.VISIBLE);
		
		Api.getInstance().searchUsers(authorText.trim(), new SearchResultsListener(this));
	}

	/**
	 * Looks up the relationships of all returned users in one request and passes the list along,
	 * so RelationshipsListener can pair each user with its entry. A null list ends loading at
	 * once.
	 */
	private void handleUserList(final UserList response) {
		if (response != null) {
			// get the relationship for each
			long[] selectionUserIds = new long[response.size()];
			for (int i = 0; i < response.size(); i++) {
				selectionUserIds[i] = response.get(i).id;
			}
			
			Api.getInstance().getUsersRelationship(selectionUserIds, new RelationshipsListener(this, response));
		} else {
			phonebookLoaded = true;
        	recommendUsersLoaded = true;
        	updateLoadingState();
		}
	}
	
	/**
	 * Hides the spinner only when both sources have reported; for example, with the phonebook done
	 * but suggestions still pending, the spinner stays shown.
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
		// Ignored for users not in the list; otherwise the row found by user id is marked as
		// followed and its pending request is cleared.
		if(userIds.contains(user.id)) {
			contacts.get(userIds.indexOf(user.id)).following = true;
			contacts.get(userIds.indexOf(user.id)).status = PhonebookContact.ContactStatus.FOLLOWING;
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUserUnfollow(User user) {
		// Mirror of OnUserFollow that returns the row to the follow state.
		if(userIds.contains(user.id)) {
			contacts.get(userIds.indexOf(user.id)).following = false;
			contacts.get(userIds.indexOf(user.id)).status = PhonebookContact.ContactStatus.FOLLOW;
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void OnUserRequestFailed(User user) {
		// Only clears the pending flag, leaving status and following as they were.
		if(userIds.contains(user.id)) {
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUserFollowPending(User user) {
		if(userIds.contains(user.id)) {
			// A pending follow counts as following but shows its own status.
			contacts.get(userIds.indexOf(user.id)).following = true;
			contacts.get(userIds.indexOf(user.id)).status = PhonebookContact.ContactStatus.FOLLOW_PENDING;
			contacts.get(userIds.indexOf(user.id)).request_pending = false;
			adapter.notifyDataSetChanged();
		}
	}

	public static class SearchQueryListener implements ClearEditText.QueryTextListener {

		final SearchActivity activity;
	
		SearchQueryListener(SearchActivity searchActivity) {
		    activity = searchActivity;
		}

		@Override
		public void onQueryTextChange(String text) {
		    // Only text of two or more characters starts a search: "a" does nothing and "ab"
		    // searches. Shorter text leaves the list as it is.
		    if(!TextUtils.isEmpty(text) && text.length() >= 2)
		    	SearchActivity.search(activity, text);
		}

	}

	static class SearchDoneListener implements android.widget.TextView.OnEditorActionListener {

		final SearchActivity activity;
	
		SearchDoneListener(SearchActivity searchActivity) {
		    activity = searchActivity;
		}
	
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    // Returning false lets the editor also run its default handling of the action.
		    if (actionId == EditorInfo.IME_ACTION_DONE) {
		    	SearchActivity.search(activity, activity.searchView.getText().toString());
		    }
		    return false;
		}

	}

	static class SearchClearListener implements ClearEditText.Listener {

		final SearchActivity activity;
	
		SearchClearListener(SearchActivity searchActivity) {
		    activity = searchActivity;
		}
	
		@Override
		public void didClearText() {
			// Empties the list and cancels search work, then loads the phonebook list again.
			SearchActivity.getContacts(activity).clear();
			activity.userIds.clear();
			activity.contactIds.clear();
			activity.adapter.notifyDataSetChanged();
		
			Api.getInstance().cancelSearchUsers();
			Api.getInstance().cancelGetUserRelationship();
		
			activity.loadPhonebookRecommend();
		}

	}

	static class PhonebookShareConfirmListener implements ConfirmDialogFragment.ConfirmDialogListener {

		final SearchActivity activity;
	
		PhonebookShareConfirmListener(SearchActivity searchActivity) {
		    activity = searchActivity;
		}
	
		@Override
		public void onConfirm() {
			// Stores consent before uploading, so handlePhonebookResponse and later launches treat
			// the phonebook as shared.
			TerenApp.getApp().setUploadPhonebook(true);
		
			activity.isLoading = true;
	    	activity.supportInvalidateOptionsMenu();
    	
	    	activity.loadingView.setVisibility(View.VISIBLE);
    	
	    	// clear contacts
	    	activity.contactIds.clear();
	    	activity.userIds.clear();
			SearchActivity.getContacts(activity).clear();
			activity.adapter.notifyDataSetInvalidated();
		
			// Both flags are reset so the spinner stays until the phonebook and suggestions have
			// loaded again.
			activity.recommendUsersLoaded = false;
			activity.phonebookLoaded = false;
		
	    	// check the server for updated phonebook data
		    activity.uploadPhoneBook();
		}

		@Override
		public void onCancel() {
		
		}

	}

	static class PhonebookRecommendListener implements RequestListener {

		final SearchActivity activity;
	
		PhonebookRecommendListener(SearchActivity searchActivity) {
		    activity = searchActivity;
		}
	
		@Override
		public void onRequestSuccess(Object result) {
			handlePhonebookResponse((PhonebookContactList) result);
		}
	
		@Override
		public void onRequestFailure(TerenError error) {
			if(activity.isFinishing()) return;
	        // A 401 logs the user out; any other status still moves on to suggested users and
	        // marks the phonebook part done.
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
			// Invites are built only when sharing was accepted. Each stored contact whose
			// contactId appears in no response entry becomes a phone-type invite row; for example,
			// stored ids 1, 2 and 3 with a match for 2 give invites for 1 and 3.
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
			// The phonebook header is added only if there is at least one match or invite. A null
			// response that comes with invites is treated as an empty match list.
			if((response != null && response.size() > 0) || invites.size() > 0) {
				PhonebookContact contact = new PhonebookContact();
				contact.name = activity.getResources().getString(R.string.section_phonebook_friends);
				contact.itemType = PhonebookContact.ItemType.HEADER;
				SearchActivity.getContacts(activity).add(contact);
				activity.userIds.add(-1l);
				activity.contactIds.add(-1l);
			
				if (response == null)
					response = new PhonebookContactList();
				// Matches and invites are each sorted by their own natural ordering, and matches
				// come first.
				Collections.sort(response);
			
				for (PhonebookContact phonebookContact : response) {
					PhonebookContact contact2 = new PhonebookContact();
					contact2.user = phonebookContact.user;
					contact2.contactId = phonebookContact.contactId;
					contact2.name = phonebookContact.name;
				
					try {
						// The label comes from the stored phonebook entry for this contact id. If
						// the lookup throws, or gives null so reading its name throws, the
						// exception is printed and the label stays unset.
						PhonebookContactBasic tempContact = TerenApp.getApp().getPhonebookContact(Long.toString(phonebookContact.contactId));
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
		
	    	// Runs on every path that is not finishing, whether or not rows were added, so
	    	// suggestions always follow the phonebook section.
	    	activity.loadRecommendUsers();
	    	activity.phonebookLoaded = true;
	    	activity.updateLoadingState();
		}

	}

	static class RecommendedUsersListener implements RequestListener {

		final SearchActivity activity;
	
		RecommendedUsersListener(SearchActivity searchActivity) {
		    activity = searchActivity;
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
	        	// Any failure other than 401 still marks suggestions done so the spinner can be
	        	// hidden.
	        	activity.recommendUsersLoaded = true;
	        	activity.updateLoadingState();
	        }
		}

		public void handleRecommendedUsers(UserList response) {
			if(activity.isFinishing())
				return;
		
			if(response != null) {
				// only add the section if at least one user is not listed yet
				boolean userExists = false;
				for (User userTemp : response) {
					if(activity.userIds.contains(userTemp.id)) continue;
				
					userExists = true;
				}
			
				if(userExists) {
					PhonebookContact contact = new PhonebookContact();
					contact.name = activity.getResources().getString(R.string.section_suggested_friends);
					contact.itemType = PhonebookContact.ItemType.HEADER;
					SearchActivity.getContacts(activity).add(contact);
					// The header gets -2 in both id lists so it never matches a real user id.
					activity.userIds.add(-2l);
					activity.contactIds.add(-2l);
				
			    	// Users already listed have their existing row updated in place with status
			    	// FOLLOW; only new users are appended, which keeps userIds aligned with
			    	// contacts.
			    	for (User user : response) {
			    		PhonebookContact phonebookContact;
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

	static class SearchResultsListener implements RequestListener {

		final SearchActivity activity;
	
		SearchResultsListener(SearchActivity searchActivity) {
		    activity = searchActivity;
		}
	
		@Override
		public void onRequestSuccess(Object result) {
			handleSearchResults((UserList) result);
		}
	
		@Override
		public void onRequestFailure(TerenError error) {
			if(activity.isFinishing()) return;
			// Hides the footer spinner and leaves reporting of the error to handleError.
			activity.loadingView.setVisibility(View.GONE);
	        activity.handleError(error);
		}

		public void handleSearchResults(UserList response) {
			if(activity.isFinishing())
				return;
		
			// Clears again because rows may have been added after performSearch cleared them, then
			// hands the users to the relationship lookup.
			SearchActivity.getContacts(activity).clear();
			activity.userIds.clear();
			activity.contactIds.clear();
			activity.adapter.notifyDataSetChanged();
		
			SearchActivity.loadRelationships(activity, response);
		}

	}

	static class RelationshipsListener implements RequestListener {

		final SearchActivity activity;
		final UserList users;
	
		RelationshipsListener(SearchActivity searchActivity, UserList response) {
		    activity = searchActivity;
		    users = response;
		}
	
		@Override
		public void onRequestSuccess(Object result) {
			handleRelationships((RelationshipList) result);
		}
	
		@Override
		public void onRequestFailure(TerenError error) {
			if(activity.isFinishing()) return;
	        // A 401 logs the user out; other errors end both loading states, since a search
	        // replaces both sections.
	        if (error.getStatusCode() == 401) {
	        	activity.forceLogout();
	        } else {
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
	        		// Users without an entry in the relationship map are left out of the results.
	        		if(response.containsKey(user.id)) {
	        			user.relationship = response.get(user.id);
        			
	        			PhonebookContact phonebookContact = new PhonebookContact();
						phonebookContact.user = user;
						// Search results have no phonebook contact, so the id is the hash of the
						// user id and name joined as text; for example, id 42 and name Ann hash
						// the string "42Ann".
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
	    
		    // Set even on a null response, so a search always ends the loading state.
		    activity.phonebookLoaded = true;
	    	activity.recommendUsersLoaded = true;
	    	activity.updateLoadingState();
		}

	}
}
