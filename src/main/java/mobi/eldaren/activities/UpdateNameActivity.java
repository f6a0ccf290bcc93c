/*
 * Collects a display name for the current user and lets them replace the avatar before the home
 * screen opens. onCreate fills both fields from TerenApp's current user and registers
 * avatarReceiver, which onDestroy unregisters. Tapping the avatar goes through the base class
 * photo dialog, and onImageCropped hands the cropped file to UploadService; the outcome comes back
 * as a local broadcast, which stores the new photo URL on the user and reloads the image.
 * Submitting calls Api.updateUsername, and only a success writes the name into the stored user and
 * replaces the task with HomeActivity.
 */
package mobi.eldaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.network.UploadService;
import mobi.eldaren.util.ImageHelper;

/**
 * Asks a newly registered user for a display name (and optionally an avatar), then opens the home
 * screen as the only screen of the task.
 */
public class UpdateNameActivity extends BaseActionBarActivity {

	private NetworkImageView avatarImage;
	private EditText usernameField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		getSupportActionBar().setTitle(getString(R.string.title_activity_update_name));

		// The user is used without a null check, so this screen expects a signed-in user.
		User user = TerenApp.getApp().getCurrentUser();

		avatarImage = (NetworkImageView) findViewById(R.id.update_avatar);
		// The placeholder also stands in when the user has no photo URL, since loadImage is then
		// never called.
		avatarImage.setDefaultImageResId(R.drawable.ic_avatar_placeholder);
		if (!TextUtils.isEmpty(user.profilePhotoUrl)) {
			ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.ic_avatar_placeholder, avatarImage);
		}
		avatarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the pending pick as an avatar before the dialog opens; onImageCropped and
				// cancelPhotoDialog set it back to 0.
				CURR_PHOTO_ACTION = PHOTO_ACTION_AVATAR;
				showPhotoDialog();
			}
		});

		usernameField = (EditText) findViewById(R.id.update_username);
		// Prefilled when a name is already known, so the user can keep or edit it.
		if (!TextUtils.isEmpty(user.name)) {
			usernameField.setText(user.name);
		}

		findViewById(R.id.update_profile_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitName();
			}
		});

		// the avatar upload result comes back on the post broadcast
		LocalBroadcastManager.getInstance(this).registerReceiver(avatarReceiver,
				new IntentFilter("mobi.eldaren.postBroadcast"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Update Name");
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onDestroy() {
		try {
			// If unregistering throws, the exception is printed and super.onDestroy still runs.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(avatarReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void submitName() {
		// Trimmed, so a name of only spaces counts as empty and "  Ana " is sent as "Ana".
		final String name = usernameField.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			usernameField.setError(getString(R.string.update_name_empty));
			return;
		}

		showProgressDialog(getString(R.string.please_wait), "update_name_dialog");
		Api.getInstance().updateUsername(name, new RequestListener<Integer>() {

			@Override
			public void onRequestSuccess(Integer status) {
				// The answer can arrive after the screen is closing; it is then ignored so no
				// dialog or navigation is touched on a finishing activity.
				if (!isFinishing()) {
					dismissProgressDialog("update_name_dialog");
					// the server answers with a status only, so the stored user is updated here
					User user = TerenApp.getApp().getCurrentUser();
					// Uses the name captured when the request was sent, not whatever the field
					// holds now.
					user.name = name;
					TerenApp.getApp().setUser(user);
					openHome();
				}
			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
					dismissProgressDialog("update_name_dialog");
					handleError(error);
				}
			}
		});
	}

	private void openHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// NEW_TASK together with CLEAR_TASK drops every earlier screen of the task, so Back from
		// home leaves the app instead of returning here; finish() ends this instance as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onImageCropped(String imagePath) {
		// The loading dialog stays up until avatarReceiver sees either the published or the failed
		// action.
		showLoadingDialog();
		Intent uploadIntent = new Intent(this, UploadService.class);
		// 2: avatar upload
		uploadIntent.putExtra("action", 2);
		uploadIntent.putExtra("path", imagePath);
		startService(uploadIntent);
		// Reset once the upload is handed off, so a later pick starts from no action.
		CURR_PHOTO_ACTION = 0;
	}

	@Override
	protected void cancelPhotoDialog() {
		super.cancelPhotoDialog();
		CURR_PHOTO_ACTION = 0;
	}

	private final BroadcastReceiver avatarReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {
				return;
			}
			String action = intent.getStringExtra("action");
			// Comparing on the constant side means a broadcast without an action (null) matches
			// neither branch and is ignored.
			if ("mobi.eldaren.avatarPublished".equalsIgnoreCase(action)) {
				dismissLoadingDialog();
				String photoUrl = intent.getStringExtra("photo");
				// With no photo URL the dialog closes but the stored user and the shown image stay
				// as they were.
				if (photoUrl != null) {
					User user = TerenApp.getApp().getCurrentUser();
					user.profilePhotoUrl = photoUrl;
					TerenApp.getApp().setUser(user);
					// The image cache is cleared so the picture is fetched afresh rather than
					// served from the cache.
					ImageHelper.clearCache();
					ImageHelper.loadImage(photoUrl, R.drawable.ic_avatar_placeholder, avatarImage, true);
				}
			} else if ("mobi.eldaren.postPublishedFailed".equalsIgnoreCase(action)) {
				dismissLoadingDialog();
				// The application context is used for the toast so it does not hold on to this
				// activity.
				Toast.makeText(getApplicationContext(), getString(R.string.unknown_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
