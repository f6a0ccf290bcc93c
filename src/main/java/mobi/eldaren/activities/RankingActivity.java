/*
 * Picks one of two layouts in onCreate. With an event extra it hides the pager and loader and adds
 * a single UserRankingFragment. Otherwise it loads the active competitions and builds the tabbed
 * pager in showCompetitions. Either way, ranking fragments are flagged in onAttachFragment to add
 * menu items. While loading, a 401 logs out, and any other failure still shows the pager with no
 * competitions.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

import mobi.eldaren.R;
import mobi.eldaren.adapters.CompetitionsAdapter;
import mobi.eldaren.fragments.UserRankingFragment;
import mobi.eldaren.models.CompetitionList;
import mobi.eldaren.models.Event;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Ranking tables: one tab per active competition plus the global table (CompetitionsAdapter). With
 * an "event" extra it shows only that event's table.
 */
public class RankingActivity extends BaseActionBarActivity {

	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private View loaderView;
	private CompetitionsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.ranking_tabs);
		loaderView = findViewById(R.id.ranking_loader);

		Event event = getIntent().getParcelableExtra("event");
		if (event != null) {
			getSupportActionBar().setTitle(getString(R.string.title_activity_event_ranking));
			// The single table needs neither the loader nor the tabbed pager, so both are hidden
			// at once.
			loaderView.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
			// After recreation the fragment manager restores the fragment itself, so adding one
			// again would stack a second table.
			if (savedInstanceState == null) {
				Bundle args = new Bundle();
				args.putParcelable("event", event);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, UserRankingFragment.newInstance(args)).commit();
			}
		} else {
			getSupportActionBar().setTitle(getString(R.string.ranking_title));
			loadCompetitions();
		}
	}

	/**
	 * The ranking pages inflate their refresh item only when asked for a menu.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof UserRankingFragment) {
			// onAttachFragment also runs for restored fragments and for the pager's pages, so
			// every ranking page gets the flag.
			fragment.setHasOptionsMenu(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadCompetitions() {
		Api.getInstance().getActiveCompetitions(new RequestListener<CompetitionList>() {

			@Override
			public void onRequestSuccess(CompetitionList list) {
				// A late answer for a screen that is closing is dropped.
				if (!isFinishing()) {
					showCompetitions(list);
				}
			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
					if (error.getStatusCode() == 401) {
						forceLogout();
					} else {
						// the global table does not need the competitions
						showCompetitions(null);
					}
				}
			}
		});
	}

	final void showCompetitions(CompetitionList list) {
		loaderView.setVisibility(View.GONE);
		// A new adapter is made on every call. setCompetitions receives null when loading failed.
		adapter = new CompetitionsAdapter(this, getSupportFragmentManager());
		adapter.setCompetitions(list);
		pager.setAdapter(adapter);
		// The strip is bound only after the pager has its adapter, and shown only now, so no empty
		// tabs appear while loading.
		tabStrip.setViewPager(pager);
		tabStrip.setVisibility(View.VISIBLE);
	}
}
