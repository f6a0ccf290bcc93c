/*
 * Shows a news feed in a list with pull-to-refresh, and sends each tap on an item to a screen of
 * the host activity. When the activity is created, the fragment builds the adapter and asks Api
 * for news. The reply is grouped into runs of consecutive items that share a user and an action,
 * and those groups replace the adapter's list. A loading view covers the content until the first
 * reply or failure arrives. A scroll listener reports how far the list header has moved so that
 * HomeActivity can shift its toolbar.
 */
package mobi.eldaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.HomeActivity;
import mobi.eldaren.adapters.NewsAdapter;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.News;
import mobi.eldaren.models.NewsGroup;
import mobi.eldaren.models.NewsList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActivityFragment extends Fragment implements
		OnRefreshListener {

	/**
	 * Set up in onViewCreated; a refresh gesture calls onRefreshStarted. Every reply, good or
	 * failed, must call setRefreshComplete on it, or the refresh indicator keeps running.
	 */
	PullToRefreshLayout pullToRefreshLayout;
	private ListView listView;
	/**
	 * Non-selectable header added above the rows. Its height and top offset drive the scroll
	 * values sent to the host.
	 */
	View headerView;
	private View emptyView;

	private View contentView;
	private View loadingView;

	/**
	 * Created in onActivityCreated. The request callbacks clear and refill it, so loadNews must
	 * not run before this is set.
	 */
	NewsAdapter adapter;

	public static ActivityFragment newInstance() {
		ActivityFragment fragment = new ActivityFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Whole-layout views are looked up through getView(), which returns the view just inflated
		// in onCreateView.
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

		listView = (ListView) getView().findViewById(R.id.list);
		emptyView = getView().findViewById(R.id.list_empty_view);
		listView.setEmptyView(emptyView);

		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.header_empty_view, null);
		listView.addHeaderView(headerView, null, false);
		
		// Shows the loading view at once, with no fade, until loadNews answers.
		showContent(false, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new NewsAdapter(getActivity());
		adapter.setNewsItemListener(new NewsAdapter.NewsItemListener() {
			
			@Override
			public void onNewsClickAction(News news) {
				handleNewsAction(news);
			}
		});
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new MyScrollListener());
		// Run after setAdapter, because the success callback writes straight into the adapter.
		loadNews();
	}
	
	private void notifyNewScroll(int toolbarYTranslation) {
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).onNewScroll(toolbarYTranslation);
		}
	}

	/**
	 * setLoading(false) brings the loading view back before the reload. The callback later calls
	 * setLoading(true) to show the content again.
	 */
	private void refresh() {
		setLoading(false);
		loadNews();
	}

	private void loadNews() {
		Api.getInstance().loadNews(new RequestListener() {

			@Override
			public void onRequestSuccess(Object data) {
				onNewsListLoaded((NewsList) data);
			}

			public void onNewsListLoaded(NewsList newsList) {
				// The reply can arrive after the fragment has left its activity. Stopping here
				// avoids touching the views and calling getActivity() in that state.
				if (!isAdded()) {
					return;
				}

				// Cleared before the null check, so a null reply leaves an empty list and the
				// empty view shows.
				adapter.clearList();
				if (newsList != null) {
					// consecutive news of the same user and action are grouped together
					List<NewsGroup> groupList = new ArrayList<NewsGroup>();
					NewsGroup group = null;
					for (News news : newsList) {
						if (group == null) {
							group = new NewsGroup();
							group.items.add(news);
							continue;
						}

						// Items group when who.id is equal and the actions match ignoring case.
						// For users A, A, B, A with one action the groups are [A, A], [B], [A];
						// later items of A do not join the first run.
						if (group.items.get(0).who.id == news.who.id
								&& news.action
										.equalsIgnoreCase(group.items.get(0).action)) {
							group.items.add(news);
						} else {
							groupList.add(group);
							group = new NewsGroup();
							group.items.add(news);
						}
					}
					// The loop only flushes a group when a new one starts, so the last group is
					// added here. An empty feed leaves group null and adds nothing.
					if (group != null) {
						groupList.add(group);
					}
					adapter.setList(groupList);
				}

				ActivityFragment.this.pullToRefreshLayout
						.setRefreshComplete();
				setLoading(true);
			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isAdded()) {
					return;
				}

				pullToRefreshLayout.setRefreshComplete();
				setLoading(true);

				// A 401 status ends the session through the host activity. Other errors only
				// restore the content view.
				if (error.getStatusCode() == 401) {
					((BaseActionBarActivity) getActivity()).forceLogout();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sets the screen name to "Activity" before sending, so the app-view hit is recorded under
		// that name.
		EasyTracker.getInstance(getActivity()).set("&cd",
				"Activity");
		EasyTracker.getInstance(getActivity()).send(
				MapBuilder.createAppView().build());
	}

	private void showContent(boolean show, boolean animate) {
		// Returns early if the views have not been looked up yet.
		if (loadingView == null || contentView == null) {
			return;
		}

		// The view being shown is made visible before its alpha animation starts. The other view
		// is set to GONE right after its fade is started.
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
	 * true shows the content and false shows the loading view, both with a fade.
	 */
	private void setLoading(boolean loading) {
		showContent(loading, true);
	}

	@Override
	public void onRefreshStarted(View view) {
		refresh();
	}

	public class MyScrollListener implements AbsListView.OnScrollListener {
		// reports how far the list header has scrolled out of view
		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (null == headerView) {
				return;
			}

			// Child 0 is the topmost row on screen, which is the header while it is still visible.
			View firstVisibleView = absListView.getChildAt(0);
			if (null == firstVisibleView) {
				notifyNewScroll(0);
				return;
			}

			// When another row is on top, the header has fully left the screen, so its whole
			// height is reported. Otherwise a header top of -40 reports 40.
			if (firstVisibleView != headerView) {
				notifyNewScroll(headerView.getHeight());
			} else {
				notifyNewScroll(-firstVisibleView.getTop());
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
	
	private void handleNewsAction(News news) {
		// UP and COMMENT open the post named by what.token. Each branch acts only when the host is
		// a BaseActionBarActivity.
		if ("UP".equalsIgnoreCase(news.action) || "COMMENT".equalsIgnoreCase(news.action)) {
			if (getActivity() instanceof BaseActionBarActivity) {
				((BaseActionBarActivity)getActivity()).loadSinglePost(news.what.token);
			}
		} else if ("FOLLOW".equalsIgnoreCase(news.action)) {
			if (getActivity() instanceof BaseActionBarActivity) {
				// If the followed user is the current user, this opens the follower's profile;
				// otherwise it opens the followed user's profile.
				if (news.what.id == TerenApp.getApp().getCurrentUser().id) {
					((BaseActionBarActivity)getActivity()).loadProfile(news.who.id);
				} else {
					((BaseActionBarActivity)getActivity()).loadProfile(news.what.id);
				}
			}
		} else if ("FOLLOW_REQUEST".equalsIgnoreCase(news.action)) {
			if (getActivity() instanceof BaseActionBarActivity) {
				((BaseActionBarActivity)getActivity()).loadProfile(news.what.id);
			}
		} else if ("FRIEND_JOINED".equalsIgnoreCase(news.action)) {
			if (getActivity() instanceof BaseActionBarActivity) {
				((BaseActionBarActivity)getActivity()).loadProfile(news.who.id);
			}
		} else if ("EVENT_WINNER".equalsIgnoreCase(news.action)) {
			if (getActivity() instanceof BaseActionBarActivity) {
				// The winner sees a dialog with "host - guest". Anyone else gets the ranking
				// screen for an Event that carries only the id.
				if (news.who.id == TerenApp.getApp().getCurrentUser().id) {
					((BaseActionBarActivity)getActivity()).showWinnerDialog(news.what.host.name + " - " + news.what.guest.name);
					} else {
						Event event = new Event();
						event.id = news.what.id;
						((BaseActionBarActivity)getActivity()).startRankingActivity(event);
					}
			}
		}
	}
}
