/*
 * Hosts a UsersListFragment in uppers mode for one post and closes on the Up button. The post id
 * reaches the fragment as a string.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.view.MenuItem;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.fragments.UsersListFragment;

/**
 * Users who upped the post of the "postId" extra.
 */
public class UsersActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.title_activity_users));

		// Only on first creation; after recreation the fragment manager restores the fragment, and
		// adding again would stack a second list.
		if (savedInstanceState == null) {
			// A missing extra gives 0, which is passed on as "0".
			long postId = getIntent().getLongExtra("postId", 0);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, UsersListFragment.newInstance(
							Const.USER_LIST_ACTION_UPPERS, String.valueOf(postId)))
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
