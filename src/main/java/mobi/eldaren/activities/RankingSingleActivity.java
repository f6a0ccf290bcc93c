/*
 * Shows one UserRankingFragment built from this screen's own extras. The title is the competition
 * name, else the event as host and guest names joined by " - ", else a fixed string. The
 * competition wins when both extras are present.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.view.MenuItem;

import mobi.eldaren.R;
import mobi.eldaren.fragments.UserRankingFragment;
import mobi.eldaren.models.Competition;
import mobi.eldaren.models.Event;

/**
 * One past ranking table from the archive. The extras ("event" or "competition", "showHistory")
 * go to UserRankingFragment as they are.
 */
public class RankingSingleActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_single);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Event event = getIntent().getParcelableExtra("event");
		Competition competition = getIntent().getParcelableExtra("competition");
		if (competition != null) {
			getSupportActionBar().setTitle(competition.name);
		} else if (event != null) {
			// Needs both host and guest set on the event. For example, hosts "A" and guests "B"
			// give "A - B".
			getSupportActionBar().setTitle(event.host.name + " - " + event.guest.name);
		} else {
			getSupportActionBar().setTitle(getString(R.string.title_activity_ranking_single));
		}

		// The fragment is added only on a fresh start, because recreation restores the existing
		// one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, UserRankingFragment.newInstance(getIntent().getExtras()))
					.commit();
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
}
