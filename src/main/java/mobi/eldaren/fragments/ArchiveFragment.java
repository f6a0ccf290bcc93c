/*
 * Shows a paged list of one user's archive entries with pull-to-refresh, a profile header and a
 * progress footer. The user comes from the "userId" argument, as a number or as "me" for the
 * current user. Paging state is kept in page, firstLoad, hasMore and loading, and refresh resets
 * it. Each loadArchives call asks Api for one page and either replaces or appends the list. Static
 * helpers expose the header, the paging flags and loading of the next page to other classes. A tap
 * on the current user's own entry opens a share dialog; on anyone else's entry it opens the
 * ranking screen.
 */
package mobi.eldaren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.activities.RankingSingleActivity;
import mobi.eldaren.adapters.ArchiveAdapter;
import mobi.eldaren.models.Archive;
import mobi.eldaren.models.ArchiveList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ArchiveFragment extends Fragment implements OnRefreshListener {

	/**
	 * Tag of the share dialog in the child fragment manager, used to find and replace an earlier
	 * dialog.
	 */
	private final String archiveOptionTag = "archive_option";
	
	ListView listView;
	private TextView emptyView;
	private View headerView;

	 PullToRefreshLayout pullToRefreshLayout;

	private View contentView;
	private View loadingView;
	private View footerView;

	ArchiveAdapter adapter;
	
	/**
	 * Stays 0 if the "userId" argument is missing. It is both the user whose archive is loaded and
	 * the check for whether taps share or open.
	 */
	long userId;
	View footerProgress;
	
	/*
	 * API pagination logic
	 */
	private boolean hasMore;
	/**
	 * Count of pages already loaded since the last refresh, and also the next page to ask for once
	 * firstLoad is false.
	 */
	int page = 0;
	/**
	 * True until the first page after a creation or refresh is handled. While it is true, requests
	 * use page 0 and the reply replaces the list.
	 */
	boolean firstLoad;
	/**
	 * Set while a request is outstanding and read through isLoading. A failed request also clears
	 * it.
	 */
	boolean loading;
	private String userIdArgument;

	/**
	 * Static entry points, so other classes can reach the private scroll, header and paging
	 * members with the fragment passed in.
	 */
	public static void onListScroll(ArchiveFragment fragment, int scroll) {
		fragment.notifyNewScroll(scroll);
	}

	public static View getHeaderView(ArchiveFragment fragment) {
		return fragment.headerView;
	}

	public static boolean hasMore(ArchiveFragment fragment) {
		return fragment.hasMore;
	}

	public static boolean isLoading(ArchiveFragment fragment) {
		return fragment.loading;
	}

	public static void loadMore(ArchiveFragment fragment) {
		fragment.loadArchives();
	}
	
	public static ArchiveFragment newInstance(Bundle args) {
		ArchiveFragment fragment = new ArchiveFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userIdArgument = getArguments().getString("userId");
		
		if (userIdArgument != null) {
			if (!"me".equalsIgnoreCase(userIdArgument)) {
				// Any value other than "me" must parse as a long, or Long.parseLong throws
				// NumberFormatException.
				userId = Long.parseLong(userIdArgument);
			} else {
				userId = TerenApp.getApp().getCurrentUser().id;
			}
		}
		
		firstLoad = true;
		hasMore = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_archive, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pullToRefreshLayout = (PullToRefreshLayout) getView().findViewById(
				R.id.ptr_layout);

		ActionBarPullToRefresh
				.from(getActivity())
				.options(
						Options.create()
								.headerLayout(R.layout.header_pulltorefresh)
								.scrollDistance(Const.PTR_SIZE).build())
				.allChildrenArePullable().listener(this)
				.setup(pullToRefreshLayout);

		ActionBarHelper.setupSmooth(getActivity(), pullToRefreshLayout);

		contentView = getView().findViewById(R.id.content);
		loadingView = getView().findViewById(R.id.loading);

		listView = (ListView) getView().findViewById(R.id.archive_list);
		emptyView = (TextView) getView().findViewById(R.id.list_empty_view);
		listView.setEmptyView(emptyView);

		headerView = getActivity().getLayoutInflater().inflate(R.layout.header_profile, null);
		listView.addHeaderView(headerView, null, false);
		
		footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_progress, null);
		footerProgress = footerView.findViewById(R.id.progress);
		// Non-selectable footer whose progress view is visible while a page loads and hidden once
		// there is no more to load.
		listView.addFooterView(footerView, null, false);
		
		showContent(false, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new ArchiveAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The header takes list position 0, so position 1 maps to adapter item 0.
				Archive archive = adapter.getItem(position - listView.getHeaderViewsCount());
				if (userId == TerenApp.getApp().getCurrentUser().id) {
					showShareDialog(archive);
				} else {
					openArchive(archive);
				}
			}
		});
		
		listView.setOnScrollListener(new ArchiveScrollListener(this));
	}
	
	private void openArchive(Archive archive) {
		Intent intent = new Intent(getActivity(), RankingSingleActivity.class);
		Bundle extras = new Bundle();
		// An event is passed only when competition is null, and a competition only when event is
		// null. When both or neither are set, neither extra is added.
		if (archive.event != null && archive.competition == null) {
			extras.putParcelable("event", archive.event);
		} else if (archive.event == null && archive.competition != null) {
			extras.putParcelable("competition", archive.competition);
		}
		extras.putLong("position", archive.position);
		extras.putLong("user_id", userId);
		extras.putBoolean("showHistory", true);
		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	public void onRefreshStarted(View view) {
		refresh();
	}

	private void refresh() {
		setLoading(false);
		// Clearing page and setting firstLoad makes the next request ask for page 0 and replace
		// the list.
		page = 0;
		firstLoad = true;
		hasMore = true;
		loadArchives();
	}
	
	/**
	 * After a refresh this gives 0. After the first reply, page is 1 and firstLoad is false, so
	 * the next call asks for page 1.
	 */
	private int getRequestPage() {
		return firstLoad ? 0 : page;
	}
	
	private void loadArchives() {
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		// A reply for a page other than the one now awaited (one asked for before a refresh) is
		// dropped.
		final int requestPage = getRequestPage();
		Api.getInstance().loadArchiveList(userId, requestPage, new RequestListener() {
			
			@Override
			public void onRequestSuccess(Object data) {
				onArchiveListLoaded((ArchiveList) data);
			}
			
			@Override
			public void onRequestFailure(TerenError error) {
				if (!isAdded() || requestPage != getRequestPage()) {
					return;
				}

				pullToRefreshLayout.setRefreshComplete();
				loading = false;

				if (error.getStatusCode() == 401) {
					((BaseActionBarActivity) getActivity()).forceLogout();
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
				}
			}
			
			public void onArchiveListLoaded(ArchiveList archives) {
				if (!isAdded() || requestPage != getRequestPage()) {
					return;
				}
				
				if (archives != null) {
					// The first page replaces the rows and later pages are appended. page grows by
					// one per page handled.
					if (firstLoad) {
						adapter.setList(archives);
					} else {
						adapter.addList(archives);
					}
					
					page++;
					// a short page means there is nothing more to load
					if (archives.size() < 20) {
						markNoMore();
					}
				} else {
					markNoMore();
				}
				
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.setRefreshComplete();
				}
				
				// Only the first page switches from the loading view to the content, so later
				// pages never fade the list.
				if (firstLoad) {
					setLoading(true);
					firstLoad = false;
				}
				
				footerProgress.setVisibility(View.GONE);
				
				loading = false;
			}
		});
	}
	
	/**
	 * Hides the footer spinner along with clearing hasMore, since no further page will replace it.
	 */
	final void markNoMore() {
		hasMore = false;
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * The scroll offset is passed on only when the host is a ProfileActivity.
	 */
	private void notifyNewScroll(int toolbarYTranslation) {
		if (getActivity() instanceof ProfileActivity) {
			((ProfileActivity) getActivity()).onNewScroll(toolbarYTranslation);
		}
	}
	
	/**
	 * Returns early if the views have not been looked up. The view being shown is made visible
	 * before its fade, and the other view is set to GONE after its fade starts.
	 */
	private void showContent(boolean show, boolean animate) {
		if (loadingView == null || contentView == null) {
			return;
		}

		if (show) {
			contentView.setVisibility(View.VISIBLE);

			if (animate) {
				ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f).start();
				ObjectAnimator.ofFloat(loadingView, "alpha", 1f, 0f).start();
			}
			loadingView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.VISIBLE);

			if (animate) {
				ObjectAnimator.ofFloat(loadingView, "alpha", 0f, 1f).start();
				ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f).start();
			}
			contentView.setVisibility(View.GONE);
		}
	}

	/**
	 * true shows the content and false shows the loading view.
	 */
	private void setLoading(boolean loading) {
		showContent(loading, true);
	}
	
	/**
	 * Competition takes precedence over event. Example: position 3 in an event gives text built
	 * from 3 and "Host-Guest"; a missing host or guest leaves its name empty. If neither is set,
	 * the text stays empty and nothing is shared.
	 */
	final void shareArchive(Archive archive) {
		String text = "";
		if (archive.competition != null) {
			text = String.format(getString(R.string.archive_msg_share_competition), archive.position, archive.competition.name);
		} else if (archive.event != null) {
			text = String.format(getString(R.string.archive_msg_share_event), archive.position, ((archive.event.host != null ? archive.event.host.name : "") + '-' + (archive.event.guest != null ? archive.event.guest.name : "")));
		}
		
		if (!TextUtils.isEmpty(text)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.archive_msg_share_subject));
			// Wrapped in a chooser, so the user picks the app that gets the text each time.
			startActivity(Intent.createChooser(sendIntent, getString(R.string.action_ranking_share)));
		}
	}
	
	/**
	 * Removing any dialog under the same tag in the same transaction keeps only one share dialog
	 * open.
	 */
	final void showShareDialog(final Archive archive) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		Fragment fragment = getChildFragmentManager().findFragmentByTag(
				archiveOptionTag);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		ShareArchiveDialog dialog = ShareArchiveDialog.newInstance();
		dialog.setListenr(new ShareArchiveDialog.Listener() {
			
			@Override
			public void showTable() {
				openArchive(archive);				
			}
			
			@Override
			public void shareArchive() {
				// Qualified with the outer class, because an unqualified call would resolve to
				// this listener's own shareArchive.
				ArchiveFragment.this.shareArchive(archive);
			}
		});
		// Adds the dialog under the tag and commits the transaction.
		dialog.show(transaction, archiveOptionTag);
	}
}
