/*
 * Shows the user's pending follow requests in a list and lets each one be approved or denied in
 * place. loadFollowRequests appends the server list to the adapter and toggles a footer spinner
 * and an empty-state view; a pull-to-refresh clears the adapter and calls it again. Approve and
 * deny share one pattern: mark the request pending and redraw, call the API, then clear the mark
 * and either remove the row on status 200 or redraw and show a toast. Row callbacks from the
 * adapter route to these two methods and to loadProfile.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;
import mobi.eldaren.adapters.FollowRequestsAdapter;
import mobi.eldaren.adapters.FollowRequestsAdapter.RequestListListener;
import mobi.eldaren.models.FollowRequest;
import mobi.eldaren.models.FollowRequestList;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Activity for handling follow requests (show, approve/deny).
 */
public class FollowRequestsActivity extends BaseActionBarActivity implements
		OnRefreshListener {

	// list
	private ListView listView;
	/**
	 * Holds the requests; its rows report user taps, accepts and denials through the
	 * RequestListListener set in onCreate.
	 */
	FollowRequestsAdapter adapter;
	private View footerView;
	
	// pull to refresh
    PullToRefreshLayout pullToRefreshLayout;

	// views
	View progressView;
	View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_requests);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        // pull to refresh
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        
        // Every child of the layout can start the pull, and this activity's onRefreshStarted
        // receives it.
        ActionBarPullToRefresh.from(this)
        // add customized options here
        .options(Options.create()
        .scrollDistance(0.33f)
        .build())
        // make all children pull-able
        .allChildrenArePullable()
        // Listen for refreshing calls
        .listener(this).setup(pullToRefreshLayout);
        
     // smooth scrolling
        ActionBarHelper.setupSmooth(this, pullToRefreshLayout, false);

        
		listView = (ListView) findViewById(R.id.followRequestList);

		// footer
		LayoutInflater layoutInflater = getLayoutInflater();
		// The footer spinner serves as the loading indicator; it is inflated with no parent.
		footerView = layoutInflater.inflate(
				R.layout.footer_progress_invisible, null);
		progressView = footerView.findViewById(R.id.progressBar);
		// The footer is not selectable and is added before setAdapter, which older platform
		// versions require for footers.
		listView.addFooterView(footerView, null, false);

		emptyView = findViewById(R.id.emptyRequestList);
		// Hidden until a load finishes with no rows, so it does not flash before the first
		// response.
		emptyView.setVisibility(View.GONE);

		adapter = new FollowRequestsAdapter(getApplicationContext());
		adapter.setRequsetListener(new RequestListListener() {

			@Override
			public void onUserClicked(User user) {
				// A tap on a user opens that user's profile through loadProfile with the user's
				// id.
				loadProfile(user.id);
			}

			@Override
			public void onDenied(FollowRequest request) {
				denyRequest(request);
			}

			@Override
			public void onAccepted(FollowRequest request) {
				approveRequest(request);
			}
		});
		listView.setAdapter(adapter);

		loadFollowRequests();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME,
				"Friend Requests");
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

	/**
	 * Loads users follow requests through API.
	 */
	private void loadFollowRequests() {

		emptyView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);

		Api.getInstance().getFollowRequests(new RequestListener() {

			@Override
			public void onRequestSuccess(Object object) {
				handleRequests((FollowRequestList) object);
			}

			public void handleRequests(FollowRequestList list) {

				if (!isFinishing()) {
	                // Both outcomes end the pull-to-refresh indicator, whether or not this load
	                // came from a pull.
	                pullToRefreshLayout.setRefreshComplete();

					progressView.setVisibility(View.GONE);
					if (list != null) {
						// addList appends rather than replaces, which is why a refresh clears the
						// adapter first; a null list adds nothing.
						adapter.addList(list);
					}

					// The empty state is decided from the adapter's total, so it stays hidden
					// while earlier rows remain.
					if (adapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
	                pullToRefreshLayout.setRefreshComplete();

					// On failure the empty view shows only when nothing is listed, and existing
					// rows stay in place.
					if (adapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
					handleError(error);
				}
			}
		});
	}

	/**
	 * Sends approve to server for given follow request.
	 * 
	 * @param request
	 *            the follow request
	 */
	public void approveRequest(final FollowRequest request) {
		// The request object itself is marked pending, and the listener updates that same object
		// when the result arrives.
		request.requestPending = true;
		adapter.notifyDataSetChanged();

		Api.getInstance().approveRequest(request.follower.id,
				new RequestListener() {

					@Override
					public void onRequestSuccess(Object object) {
						handleApproveResult((Integer) object);
					}

					public void handleApproveResult(Integer response) {

						if (!isFinishing()) {
							request.requestPending = false;
							// Only status 200 removes the row; any other status clears the pending
							// mark, redraws and shows a toast.
							if (response.intValue() == 200) {
								adapter.removeRequest(request);
							} else {
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.error_incorrect_data),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onRequestFailure(TerenError error) {
						if (!isFinishing()) {
							// A failure clears the pending mark and redraws, with no message and
							// no call to handleError.
							request.requestPending = false;
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Sends deny to server for given follow request.
	 * 
	 * @param request
	 *            the follow request
	 */
	public void denyRequest(final FollowRequest request) {
		// Same flow as approveRequest, but against rejectRequest with the follower's id.
		request.requestPending = true;
		adapter.notifyDataSetChanged();

		Api.getInstance().rejectRequest(request.follower.id,
				new RequestListener() {

					@Override
					public void onRequestSuccess(Object object) {
						handleDenyResult((Integer) object);
					}

					public void handleDenyResult(Integer response) {
						if (!isFinishing()) {
							request.requestPending = false;
							if (response.intValue() == 200) {
								adapter.removeRequest(request);
							} else {
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.error_incorrect_data),
										Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onRequestFailure(TerenError error) {
						if (!isFinishing()) {
							request.requestPending = false;
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	@Override
	public void onRefreshStarted(View view) {
		// Clearing first keeps the appended reload from duplicating rows already shown.
		adapter.clearList();
		loadFollowRequests();
	}
}
