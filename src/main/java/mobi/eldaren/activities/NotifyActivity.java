/*
 * Handles notification taps: when both action and target extras exist, it opens NTFManager's
 * intent if the app is initialized and one is returned, otherwise it starts MainActivity with both
 * forwarded. It always finishes itself, with no transition animation.
 */
package mobi.eldaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.eldaren.TerenApp;
import mobi.eldaren.gcm.NTFManager;

public class NotifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			String action = bundle.getString("action");
			String target = bundle.getString("target");

			if ((target != null && action != null)) {

				if (TerenApp.getApp().isInit() && NTFManager.getNTFManager().getIntent(action, target, NotifyActivity.this) != null) {

					startActivity(NTFManager.getNTFManager().getIntent(action, target, NotifyActivity.this));
					overridePendingTransition(0, 0);

				} else {

					Intent intent = new Intent(NotifyActivity.this, MainActivity.class);
					intent.putExtra("action", action);
					intent.putExtra("target", target);
					startActivity(intent);
					overridePendingTransition(0, 0);

				}
			}
		}

		// Runs in every case, including missing extras, so this activity never stays on screen.
		finish();
	}

}
