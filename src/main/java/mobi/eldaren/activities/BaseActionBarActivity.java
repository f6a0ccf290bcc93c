/*
 * Shared base for the app's screens: it holds helpers for photo picking and cropping, tagged
 * dialog fragments, navigation, user relationship requests, post delete and report, and local
 * notifications. In onCreate it picks a temp photo file and registers four local broadcast
 * receivers, and onDestroy unregisters them. Each receiver parses its extras and calls a protected
 * handler, which may post a system notification. Photo work runs as a chain of activity results:
 * camera or gallery, then the crop screen, then onImageCropped. Network helpers send requests
 * through Api, update flags on the passed User, and report to the empty listener methods that
 * subclasses override.
 */
package mobi.eldaren.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.droid4you.util.cropimage.CropImageActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.eldaren.InternalStorageContentProvider;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.AlertDialogFragment;
import mobi.eldaren.fragments.AlertDialogFragment.AlertDialogListener;
import mobi.eldaren.fragments.ConfirmDialogFragment;
import mobi.eldaren.fragments.ConfirmDialogFragment.ConfirmDialogListener;
import mobi.eldaren.fragments.DirectMessageFragment;
import mobi.eldaren.fragments.ProgressDialogFragment;
import mobi.eldaren.fragments.TakePhotoDalog;
import mobi.eldaren.fragments.UserInfoDialog;
import mobi.eldaren.fragments.WinnerDialogFragment;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.JokerStats;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.PhonebookListener;
import mobi.eldaren.util.SessionHelper;
import mobi.eldaren.util.UserListener;

/**
 * Base activity with various helper methods
 */
public class BaseActionBarActivity extends ActionBarActivity implements
		PhonebookListener, UserListener {

	/**
	 * Request codes that onActivityResult switches on. Each must stay distinct, because the result
	 * is routed by this value alone.
	 */
	public final static int REQUEST_CODE_GALLERY = 1;
	public final static int REQUEST_CODE_TAKE_PICTURE = 2;
	public final static int REQUEST_CODE_CROP_IMAGE = 3;
	public final static int REQUEST_CODE_EDIT_PROFILE = 5;

	/**
	 * Values for CURR_PHOTO_ACTION. cropPhoto checks only for PHOTO_ACTION_AVATAR, so any other
	 * value gets the large square crop.
	 */
	public final static int PHOTO_ACTION_AVATAR = 1;
	public final static int PHOTO_ACTION_COVER = 2;
	public final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Default shared preferences, set in onCreate. Any use before onCreate would find it null.
	 */
	protected SharedPreferences prefs;
	/**
	 * Storage state read once in onCreate. deleteTempImg uses it to rebuild the same temp file
	 * path that onCreate chose, even if the state has changed since.
	 */
	private String storageState;

	/**
	 * Set by callers before they start a photo pick. cropPhoto reads it later, in the result
	 * chain, to choose the crop shape and output size.
	 */
	public int CURR_PHOTO_ACTION;

	/**
	 * Shared target for every photo step. Gallery images are copied here, camera output goes here
	 * when external storage is mounted, and cropPhoto always reads from this path.
	 */
	private File tempPhotoFile;

	/**
	 * Handles the "mobi.eldaren.winner" broadcast. The "event_id" extra is a decimal string. If it
	 * is missing or not a number, Long.parseLong throws, the catch logs it, and no winner is
	 * loaded.
	 */
	private final BroadcastReceiver winnerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				long eventId = Long.parseLong(intent
						.getStringExtra("event_id"));
				loadWinner(eventId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Handles "mobi.eldaren.private_room". Broadcasts without both "target" and "message" are
	 * dropped. "service" defaults to 0, and "target" must parse as a long event id, or the catch
	 * swallows the error.
	 */
	private final BroadcastReceiver privateRoomReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("target") == null
					|| intent.getStringExtra("message") == null)
				return;
			try {
				int service = intent.getIntExtra("service", 0);
				long eventId = Long.parseLong(intent
						.getStringExtra("target"));
				String message = intent.getStringExtra("message");
				onPrivateRoomAdded(service, eventId, message, false);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Handles "mobi.eldaren.event_start" with the same checks as the private room receiver, then
	 * passes the parsed values to onMatchStarted.
	 */
	private final BroadcastReceiver matchStartReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("target") == null
					|| intent.getStringExtra("message") == null)
				return;
			try {
				int service = intent.getIntExtra("service", 0);
				long eventId = Long.parseLong(intent
						.getStringExtra("target"));
				String message = intent.getStringExtra("message");
				onMatchStarted(service, eventId, message, false);

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	};

	/**
	 * Handles "mobi.eldaren.direct_message". Here "target" is passed on as a string token without
	 * parsing, so the only failures it can hit come from onDMReceived itself.
	 */
	private final BroadcastReceiver directMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("target") == null
					|| intent.getStringExtra("message") == null)
				return;
			try {
				int service = intent.getIntExtra("service", 0);
				String token = intent.getStringExtra("target");
				String message = intent.getStringExtra("message");
				onDMReceived(service, token, message, false);

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	};

	/**
	 * sound_on and vibration_on are refreshed from preferences in each onResume. The notification
	 * builders below read "sound_on" from the app's prefs directly, not from these fields.
	 */
	protected boolean sound_on, vibration_on, isProfileActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first. After it, prefs and tempPhotoFile are set before any
		// receiver can call into code that uses them.
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		storageState = Environment.getExternalStorageState();
		// With external storage mounted, the temp file goes in the external storage root.
		// Otherwise it goes in the app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			File tmpDir = Environment.getExternalStorageDirectory();
			tempPhotoFile = new File(tmpDir, TEMP_PHOTO_FILE_NAME);
		} else {
			File tmpDir = getFilesDir();
			tempPhotoFile = new File(tmpDir, TEMP_PHOTO_FILE_NAME);
		}

		// Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
		// these receivers. Each registration is undone in onDestroy. Without that, the destroyed
		// activity would keep receiving broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				winnerReceiver, new IntentFilter("mobi.eldaren.winner"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				privateRoomReceiver,
				new IntentFilter("mobi.eldaren.private_room"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				matchStartReceiver,
				new IntentFilter("mobi.eldaren.event_start"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				directMessageReceiver,
				new IntentFilter("mobi.eldaren.direct_message"));

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session for this screen. activityStart here pairs with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		// Stops the analytics session before super.onStop, the reverse of the order in onStart.
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on each resume, so a change made on another screen applies when the user comes
		// back. Both default to on when never set.
		sound_on = prefs.getBoolean("sound_on", true);
		vibration_on = prefs.getBoolean("vibration_on", true);

	}

	@Override
	protected void onDestroy() {
		// Each receiver is unregistered in its own try block, so an exception from one does not
		// stop the rest from being released.
		try {

			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					winnerReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					privateRoomReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					matchStartReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					directMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.onDestroy runs last, after every receiver has been released.
		super.onDestroy();
	}

	/***** HELPERS *****/

	protected void finishWithError(String message) {
		// A null message falls back to the unknown_error string. The toast uses the application
		// context, so it still shows after finish() closes this activity.
		String msg;
		if (message == null) {
			msg = getString(R.string.unknown_error);
		} else {
			msg = message;
		}
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG);
		toast.show();
		finish();
	}

	protected void finishWithError() {
		finishWithError(null);
	}

	/*** PHOTO HELPERS ***/

	public void pickImageFromCamera() {
		// Starts the camera app with an output target chosen when the call is made. If no camera
		// activity exists, ActivityNotFoundException is caught and nothing else happens.
		Intent takePictureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Save to external storage when mounted, else to the internal provider
			boolean hasExternalStorage = Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState());
			Uri outputFileUri = null;

			if (hasExternalStorage) {
				File file = tempPhotoFile;
				// A file Uri lets the camera write straight to tempPhotoFile, which is the path
				// cropPhoto reads later.
				outputFileUri = Uri.fromFile(file);
			} else {
				outputFileUri = InternalStorageContentProvider.CONTENT_URI;
			}

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			// The camera result comes back with REQUEST_CODE_TAKE_PICTURE, and onActivityResult
			// then goes straight to cropPhoto.
			takePictureIntent.putExtra("return-data", true);
			startActivityForResult(takePictureIntent,
					REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {

		}
	}

	public void openGallery() {
		// Lets the user pick any image type. The chosen Uri comes back in onActivityResult, which
		// copies it into tempPhotoFile.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, REQUEST_CODE_GALLERY);
	}

	/**
	 * Opens the crop screen on tempPhotoFile with a 1:1 aspect ratio and scaling on. The result
	 * comes back with REQUEST_CODE_CROP_IMAGE.
	 */
	private void cropPhoto() {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);

		// Avatars get a circular crop at 300x300. Every other photo action, for example a cover,
		// gets a square crop at 1024x1024.
		if (CURR_PHOTO_ACTION == PHOTO_ACTION_AVATAR) {
			intent.putExtra("circleCrop", true);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		} else {
			intent.putExtra("outputX", 1024);
			intent.putExtra("outputY", 1024);
		}
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the chain stops and onImageCropped is never
		// called.
		if (resultCode == RESULT_OK) {
			Log.i("Teren", "VRATIO NESTO");
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				// The gallery gives a content Uri that the crop screen cannot use directly, so its
				// bytes are copied into tempPhotoFile first. If the open or the copy throws, the
				// error is logged and cropPhoto is skipped.
				try {
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							tempPhotoFile);

					copyStream(inputStream, fileOutputStream);

					fileOutputStream.close();
					inputStream.close();
					cropPhoto();
				} catch (Exception e) {
					Log.e("Teren", "Error while creating temp file", e);
				}
				break;

			case REQUEST_CODE_TAKE_PICTURE:
				// The camera has already written to the output Uri set in pickImageFromCamera, so
				// the crop starts with no copy step.
				cropPhoto();
				break;

			case REQUEST_CODE_CROP_IMAGE:
				// The crop screen sends the saved image path back as the result intent's action.
				// When it is null, the temp file path is used instead.
				String path = data.getAction();
				if (path != null) {
					Log.i("Teren", "VRATIO " + path);
					onImageCropped(path);
				} else {
					Log.e("Teren", "Nije lepo VRATIO ");
					onImageCropped(tempPhotoFile.getPath());
				}
				break;

			}
		}
	}

	/**
	 * Copies until read returns -1, in chunks of up to 1024 bytes. For example, a 2500-byte stream
	 * takes at least three writes, such as 1024, 1024 and 452. It does not close either stream.
	 */
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Called after image is cropped
	 * 
	 * @param imagePath
	 *            Image path
	 */
	protected void onImageCropped(String imagePath) {
	}

	/**** DIALOG HELPERS ****/

	public void showProgressDialog(String message, String tag) {
		// Removes any fragment under the same tag and shows the new dialog in one transaction, so
		// a tag never holds two progress dialogs. DialogFragment.show commits, which throws after
		// the state is saved. The catch then logs it and no dialog appears.
		FragmentTransaction ft = null;
		try {
			ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			ProgressDialogFragment df = ProgressDialogFragment.newInstance(message);
			df.show(ft, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showConfirmDialog(String header, String message, String yesText,
			String noText, ConfirmDialogListener confirmDialogListener) {
		// The short form is never cancelable and uses the default tag "confirm_dialog_tag", so a
		// second confirm dialog replaces the first.
		showConfirmDialog(header, message, yesText, noText, false,
				confirmDialogListener, null);
	}

	public void showConfirmDialog(String header, String message, String yesText,
			String noText, boolean cancelable,
			ConfirmDialogListener confirmDialogListener, String tag) {
		// A null tag falls back to "confirm_dialog_tag". dismissFragmentDialog must be given the
		// same tag to close this dialog.
		String TAG = tag == null ? "confirm_dialog_tag" : tag;
		FragmentTransaction ft = null;
		try {
			ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			// The text and the cancelable flag go in through fragment arguments. The listener is
			// set afterwards only when it is not null, so a null listener leaves none attached.
			Bundle args = new Bundle();
			args.putString("title", header);
			args.putString("message", message);
			args.putString("yes", yesText);
			args.putString("no", noText);
			args.putBoolean("cancelable", cancelable);
			ConfirmDialogFragment df = ConfirmDialogFragment.newInstance(args);
			if (confirmDialogListener != null) {
				df.setConfirmDialogListener(confirmDialogListener);
			}
			df.show(ft, TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showConfirmDialog(String title, String message,
			ConfirmDialogListener confirmDialogListener) {
		// Uses the platform's OK and Cancel labels for the two buttons.
		showConfirmDialog(title, message, getString(android.R.string.ok),
				getString(android.R.string.cancel), confirmDialogListener);
	}

	public void showConfirmDialog(String message,
			ConfirmDialogListener confirmDialogListener) {
		// Same as above but with no title.
		showConfirmDialog(null, message, getString(android.R.string.ok),
				getString(android.R.string.cancel), confirmDialogListener);
	}

	/**
	 * Commits only when a fragment with that tag exists. It allows state loss, so it can still
	 * close a dialog after the activity's state is saved, unlike the show helpers.
	 */
	public void dismissFragmentDialog(String TAG) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG);
		if (prev != null) {
			ft.remove(prev);
			ft.commitAllowingStateLoss();
		}
	}

	public void showAlertDialog(String title, String message,
			String buttonText,
			AlertDialogFragment.AlertDialogListener alertDialogListener,
			String tag) {
		try {
			// A null tag falls back to "alert_dialog". As with confirm dialogs, any dialog under
			// the same tag is removed in the same transaction.
			String TAG = tag == null ? "alert_dialog" : tag;
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			AlertDialogFragment df = AlertDialogFragment.newInstance(title, message,
					buttonText, false);
			if (alertDialogListener != null)
				df.setAlertDialogListener(alertDialogListener);
			df.show(ft, TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAlertDialog(String message,
			AlertDialogFragment.AlertDialogListener alertDialogListener,
			String tag) {
		// Uses no title and the platform OK label.
		showAlertDialog(null, message, getString(android.R.string.ok),
				alertDialogListener, tag);
	}

	public void showLoadingDialog() {
		// "loading_dialog_tag" is shared with dismissLoadingDialog. Both must use the same string
		// for dismissal to find the dialog.
		showProgressDialog(getString(R.string.loading_dots),
				"loading_dialog_tag");
	}

	public void dismissProgressDialog(String TAG) {
		dismissFragmentDialog(TAG);
	}

	public void dismissLoadingDialog() {
		dismissFragmentDialog("loading_dialog_tag");
	}

	/***** EVENT HELPERS *****/

	public void loadSinglePost(String postToken) {
		// Only a user who has finished registration can open a post. Anyone else is sent to
		// RegisterActivity.
		if (TerenApp.getApp().isRegistrationCompleted()) {
			Intent intent = new Intent(this, PostSingleActivity.class);
			intent.putExtra("post_token", postToken);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			loadRegisterActivity();
		}
	}

	/***** USER/PROFILE HELPERS *****/

	public void loadProfile(User user) {
		// Same registration gate as loadSinglePost. A user with id 0 does nothing and opens no
		// screen.
		if (TerenApp.getApp().isRegistrationCompleted()) {
			if (user.id != 0) {
				String userId = Long.toString(user.id);
				// When the id equals getCurrentUser()'s id, "me" is sent in place of the number.
				if (user.id == TerenApp.getApp().getCurrentUser().id) {
					userId = "me";
				}
				Intent intent = new Intent(this, ProfileActivity.class);
				intent.putExtra("id", userId);
				startActivity(intent);
			}
		} else {
			loadRegisterActivity();
		}
	}

	/**
	 * Unlike the User overload, this never substitutes "me". The current user's own id is sent as
	 * a number, and id 0 again does nothing.
	 */
	public void loadProfile(long userId) {
		if (TerenApp.getApp().isRegistrationCompleted()) {
			if (userId != 0) {
				String uid = Long.toString(userId);
				Intent intent = new Intent(this, ProfileActivity.class);
				intent.putExtra("id", uid);
				startActivity(intent);
			}
		} else {
			loadRegisterActivity();
		}
	}

	public void loadRegisterActivity() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	public void sharePost(Post post) {
		// Shares a plain-text message built by formatting post_shared_template with the post's
		// public URL, through the system chooser.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.just_shared));
		sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.just_shared));
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				String.format(getString(R.string.post_shared_template),
						post.publicUrl));
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.share_via_app_txt)));
	}

	public void forceLogout() {
		// Cancel all http requests
		Api.getInstance().cancelAll();
		showAlertDialog("Izlogovan si!", new AlertDialogListener() {

			@Override
			public void onConfirm() {
				doForceLogoutUser();
			}
		}, "force_logout_dialog");
	}

	public void doForceLogoutUser() {
		// Clears the session, then opens WelcomeActivity in a fresh task.
		SessionHelper.forceLogout(this);
		Intent intent = new Intent(this, WelcomeActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK needs API 11, so newer versions clear the whole task with it.
		// Older ones fall back to CLEAR_TOP and finish this activity before starting the next.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		}
	}

	/* Photo actions */

	protected void showPhotoDialog() {
		// Replaces any open photo dialog, then links its three choices to the camera, the gallery
		// and the cancel hook below.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"take_photo_tag");
		if (prev != null) {
			ft.remove(prev);
		}
		TakePhotoDalog df = TakePhotoDalog.newInstance();
		df.setTakePhotoListener(new TakePhotoDalog.TakePhotoListener() {

			@Override
			public void takePhoto() {
				pickImageFromCamera();
			}

			@Override
			public void selectFromGallery() {
				openGallery();
			}

			@Override
			public void cancelDialog() {
				cancelPhotoDialog();
			}
		});
		df.show(ft, "take_photo_tag");
	}

	/**
	 * Does nothing here. It is the hook the photo dialog calls when the user cancels.
	 */
	protected void cancelPhotoDialog() {

	}

	/**
	 * Rebuilds the temp path from the storage state saved in onCreate, so it matches the file that
	 * onCreate set up. The result of delete is ignored, and a missing file causes no error.
	 */
	protected void deleteTempImg() {
		try {
			File tmpFile;
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				File tmpDir = Environment.getExternalStorageDirectory();
				tmpFile = new File(tmpDir, TEMP_PHOTO_FILE_NAME);
			} else {
				File tmpDir = getFilesDir();
				tmpFile = new File(tmpDir, TEMP_PHOTO_FILE_NAME);
			}
			tmpFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * FOLLOWS *
	 */

	public void followUser(final User user) {
		// requestPending is set on the caller's User object before the request goes out, so the UI
		// can show a pending state. Both callbacks skip their work once the activity is finishing.
		user.relationship.requestPending = true;
		Api.getInstance().followUser(Long.toString(user.id),
				new RequestListener() {

					@Override
					public void onRequestSuccess(Object responseCode) {
						// The success payload is an HTTP status code boxed as Integer.
						// handleFollowResponse decides what it means.
						onFollowResult((Integer) responseCode);
					}

					@Override
					public void onRequestFailure(TerenError e) {
						if (!isFinishing()) {
							user.relationship.requestPending = false;
							OnUserRequestFailed(user);
						}
					}

					public void onFollowResult(Integer responseCode) {
						if (!isFinishing()) {
							handleFollowResponse(responseCode, user, ACTION_FOLLOW);
						}
					}
				});
	}

	/**
	 * Mirrors followUser with the unfollow endpoint. The flag and callback handling are the same.
	 */
	public void unfollowUser(final User user) {
		user.relationship.requestPending = true;
		Api.getInstance()
				.unfollowUser(Long.toString(user.id), new RequestListener() {

					@Override
					public void onRequestSuccess(Object responseCode) {
						onUnfollowResult((Integer) responseCode);
					}

					@Override
					public void onRequestFailure(TerenError e) {
						if (!isFinishing()) {
							user.relationship.requestPending = false;
							OnUserRequestFailed(user);
						}

					}

					public void onUnfollowResult(Integer responseCode) {
						if (!isFinishing()) {
							handleFollowResponse(responseCode, user, ACTION_UNFOLLOW);
						}
					}
				});
	}

	/**
	 * requestPending is cleared for every code. 200 sets following to match the action. 202 on a
	 * follow sets followedPending instead. Any other code, and 202 on an unfollow, changes nothing
	 * else and calls no listener.
	 */
	private void handleFollowResponse(int responseCode, final User user, int action) {
		user.relationship.requestPending = false;
		if (responseCode == 200) {
			if (action == ACTION_FOLLOW) {
				user.relationship.following = true;
				OnUserFollow(user);
			} else if (action == ACTION_UNFOLLOW) {
				user.relationship.following = false;
				OnUserUnfollow(user);
			}
		} else if (responseCode == 202 && action == ACTION_FOLLOW) {
			user.relationship.followedPending = true;
			OnUserFollowPending(user);
		}
	}

	/*
	 * BLOCKS/MUTE
	 */

	public static final int ACTION_BLOCK = 3;
	/**
	 * Action ids passed to handleFollowResponse and handleBlockResponse. The six values are
	 * distinct, and both handlers compare against them with ==.
	 */
	public static final int ACTION_UNBLOCK = 4;
	public static final int ACTION_MUTE = 5;
	public static final int ACTION_UNMUTE = 6;

	public static final int ACTION_FOLLOW = 1;
	public static final int ACTION_UNFOLLOW = 2;

	/**
	 * Block and unblock share blockPending, and mute and unmute share mutePending. Each is set
	 * before the request and cleared on failure or on a 200 response.
	 */
	public void blockUser(final User user) {
		user.relationship.blockPending = true;
		Api.getInstance().blockUser(user.id, new RequestListener() {

			@Override
			public void onRequestSuccess(Object responseCode) {
				onBlockResult((Integer) responseCode);
			}

			public void onBlockResult(Integer responseCode) {
				if (!isFinishing()) {
					handleBlockResponse(user, responseCode, ACTION_BLOCK);
				}
			}

			@Override
			public void onRequestFailure(TerenError e) {
				if (!isFinishing()) {
					user.relationship.blockPending = false;
					OnUserRequestFailed(user);
				}
			}
		});
	}

	public void unblockUser(final User user) {
		user.relationship.blockPending = true;
		Api.getInstance().unblockUser(user.id, new RequestListener() {

			@Override
			public void onRequestSuccess(Object responseCode) {
				onUnblockResult((Integer) responseCode);
			}

			public void onUnblockResult(Integer responseCode) {
				if (!isFinishing()) {
					handleBlockResponse(user, responseCode, ACTION_UNBLOCK);
				}
			}

			@Override
			public void onRequestFailure(TerenError e) {
				if (!isFinishing()) {
					user.relationship.blockPending = false;
					OnUserRequestFailed(user);
				}
			}
		});
	}

	/**
	 * Mute requests use mutePending, not blockPending, so a block and a mute can be pending at the
	 * same time.
	 */
	public void muteUser(final User user) {
		user.relationship.mutePending = true;
		Api.getInstance().muteUser(user.id, new RequestListener() {

			@Override
			public void onRequestSuccess(Object responseCode) {
				onMuteResult((Integer) responseCode);
			}

			public void onMuteResult(Integer responseCode) {
				if (!isFinishing()) {
					handleBlockResponse(user, responseCode, ACTION_MUTE);
				}
			}

			@Override
			public void onRequestFailure(TerenError e) {
				if (!isFinishing()) {
					user.relationship.mutePending = false;
					OnUserRequestFailed(user);
				}
			}
		});
	}

	public void unmuteUser(final User user) {
		user.relationship.mutePending = true;
		Api.getInstance().unmuteUser(user.id, new RequestListener() {

			@Override
			public void onRequestSuccess(Object responseCode) {
				onUnmuteResult((Integer) responseCode);
			}

			public void onUnmuteResult(Integer responseCode) {
				if (!isFinishing()) {
					handleBlockResponse(user, responseCode, ACTION_UNMUTE);
				}
			}

			@Override
			public void onRequestFailure(TerenError e) {
				if (!isFinishing()) {
					user.relationship.mutePending = false;
					OnUserRequestFailed(user);
				}
			}
		});
	}

	/**
	 * Only a 200 changes state. It clears the matching pending flag and sets blocking or muting.
	 * For any other code the pending flag set by the caller stays true. The mute branches call
	 * OnUserBlocked and OnUserUnblocked.
	 */
	private void handleBlockResponse(User user, int responseCode, int action) {
		if (responseCode == 200) {
			if (action == ACTION_BLOCK) {
				user.relationship.blockPending = false;
				user.relationship.blocking = true;
				OnUserBlocked(user);
			} else if (action == ACTION_UNBLOCK) {
				user.relationship.blockPending = false;
				user.relationship.blocking = false;
				OnUserUnblocked(user);
			} else if (action == ACTION_MUTE) {
				user.relationship.mutePending = false;
				user.relationship.muting = true;
				OnUserBlocked(user);
			} else if (action == ACTION_UNMUTE) {
				user.relationship.mutePending = false;
				user.relationship.muting = false;
				OnUserUnblocked(user);
			}
		}
	}

	/**
	 * Empty listener methods, so subclasses override only the ones they need. The request helpers
	 * above call them from the network callbacks.
	 */
	@Override
	public void OnUserFollow(User user) {
	}

	@Override
	public void OnUserUnfollow(User user) {
	}

	@Override
	public void OnUserRequestFailed(User user) {
	}

	@Override
	public void OnUserFollowPending(User user) {
	}

	@Override
	public void OnUserBlocked(User user) {
	}

	@Override
	public void OnUserUnblocked(User user) {
	}

	@Override
	public void OnUserMuted(User user) {
	}

	@Override
	public void OnUserUnmuted(User user) {
	}

	/* MATCH BASED HELPERS */
	public void startMatchActivity(long eventId) {
		// MatchActivity reads the event id from the long extra "matchId", the same key used by the
		// notification intents below.
		Intent intent = new Intent(this, MatchActivity.class);
		Bundle extras = new Bundle();
		extras.putLong("matchId", eventId);
		intent.putExtras(extras);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void startMatchActivity(Event event) {
		startMatchActivity(event.id);
	}

	public void startSearchActivity() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	public void startSettingsActivity() {
		// Started for a result with REQUEST_CODE_EDIT_PROFILE. The switch in onActivityResult here
		// has no case for that code.
		Intent intent = new Intent(this, EditProfileActivity.class);
		startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
	}

	public void startRankingActivity(Event event) {
		// A null event opens the ranking screen with no extras. It uses a different slide
		// animation from the other screens.
		Intent intent = new Intent(this, RankingActivity.class);
		if (event != null) {
			Bundle extras = new Bundle();
			extras.putParcelable("event", event);
			intent.putExtras(extras);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_static,
				R.anim.slide_out_right);
	}

	public void startRankingActivity() {
		startRankingActivity(null);
	}

	public void deletePost(final Post post) {
		// Asks for confirmation first. Only onConfirm goes on to the delete request, and cancel
		// does nothing.
		showConfirmDialog(getString(R.string.this_is_irreversible),
				new ConfirmDialogListener() {

					@Override
					public void onConfirm() {
						doDeletePost(post);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	public void doDeletePost(final Post post) {
		// The progress dialog tag "delete_post" must match the dismiss calls in both callbacks.
		showProgressDialog(getResources().getString(R.string.please_wait),
				"delete_post");
		Api.getInstance().deletePost(post, new RequestListener() {

			@Override
			public void onRequestSuccess(Object code) {
				// The broadcast and onPostDeleted run for any code the success callback carries,
				// once the activity is not finishing.
				onPostDeleteResult((Integer) code);
			}

			public void onPostDeleteResult(Integer responseCode) {
				if (!isFinishing()) {
					dismissProgressDialog("delete_post");
					// Other screens listening on "mobi.eldaren.postBroadcast" learn of the delete
					// through the "action" extra and the parcelled post.
					Intent intent = new Intent("mobi.eldaren.postBroadcast");
					Bundle bundle = new Bundle();
					bundle.putParcelable("post", post);
					bundle.putString("action", "mobi.eldaren.postDeleted");
					intent.putExtras(bundle);
					LocalBroadcastManager.getInstance(BaseActionBarActivity.this)
							.sendBroadcast(intent);
					onPostDeleted(post);
				}
			}

			@Override
			public void onRequestFailure(TerenError e) {
				if (!isFinishing()) {
					dismissProgressDialog("delete_post");
				}
			}
		});
	}

	/**
	 * Hook called after a successful delete and after the local broadcast is sent.
	 */
	protected void onPostDeleted(Post post) {
		// NOOP
	}

	public void reportPost(Post post) {
		// Shows progress under "report_post". Success shows a thank-you toast, and failure only
		// closes the dialog, with no message.
		showProgressDialog(getString(R.string.reporting_msg), "report_post");
		Api.getInstance().reportPost(post, new RequestListener() {

			@Override
			public void onRequestSuccess(Object code) {
				onReportResult((Integer) code);
			}

			public void onReportResult(Integer responseCode) {
				if (!isFinishing()) {
					dismissProgressDialog("report_post");
					Toast.makeText(getApplicationContext(),
							getString(R.string.thanks_report),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(TerenError e) {
				if (!isFinishing()) {
					dismissProgressDialog("report_post");
				}
			}
		});
	}

	/*
	 * WINNER EVENT
	 */
	public void showWinnerDialog(String match) {
		// Replaces any winner dialog already shown, so repeated broadcasts for different events
		// show only the latest one.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"winner_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		Bundle args = new Bundle();
		args.putString("match_name", match);
		WinnerDialogFragment df = WinnerDialogFragment.newInstance(args);
		// Allowing state loss lets the event load after onSaveInstanceState; the dialog then shows
		// when the activity starts again.
		ft.add(df, "winner_dialog");
		ft.commitAllowingStateLoss();
	}

	public void loadWinner(final long eventId) {
		// Fetches the event so the dialog can name both teams, for example "Host - Guest".
		// Failures and a null event show nothing.
		Api.getInstance().getEvent(eventId, new RequestListener() {

			@Override
			public void onRequestSuccess(Object event) {
				onWinnerEventLoaded((Event) event);
			}

			public void onWinnerEventLoaded(Event event) {
				if (!isFinishing() && event != null) {
					showWinnerDialog(event.host.name + " - " + event.guest.name);
				}
			}

			@Override
			public void onRequestFailure(TerenError e) {
			}
		});
	}

	/*
	 * Private room
	 */

	protected void onPrivateRoomAdded(int service, long eventId,
			String message, boolean fromNotificationBar) {
		// No notification is posted while a match is playing or before registration is done. The
		// notification id is the service value, so a newer notification for the same service
		// replaces the older one.
		if (!TerenApp.getApp().matchPlaying
				&& TerenApp.getApp().isRegistrationCompleted()) {
			Intent notificationIntent = new Intent(this, MatchActivity.class);
			notificationIntent.putExtra("matchId", eventId);

			// service and eventId are joined with "_" before the text. For example, service 3 with
			// event 40 gives "3_40private_room_added". The action gives each notification its own
			// PendingIntent, because intent equality ignores extras.
			notificationIntent.setAction(service + "_" + eventId + "private_room_added");
			PendingIntent intent = PendingIntent.getActivity(getBaseContext(),
					0, notificationIntent, 0);

			String msg = getString(R.string.app_name);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Notification mNotification = new NotificationCompat.Builder(
					getApplicationContext()).setContentTitle(msg)
					.setContentText(message).setTicker(message)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_stat_ic_notification)
					.setLights(0xffdc1f22, 1000, 1000)
					.setContentIntent(intent).build();

			// Auto-cancel removes the notification when tapped. Vibration is always on, and sound
			// is added only when the "sound_on" preference is on or unset.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			if (TerenApp.getApp().getPrefs().getBoolean("sound_on", true)) {
				mNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			notificationManager.notify(service, mNotification);
		}
	}

	/*
	 * Match starting
	 */
	protected void onMatchStarted(int service, long eventId, String message,
			boolean fromNotificationBar) {
		// Same gating and notification setup as onPrivateRoomAdded. The action ends in
		// "match_starting" instead, so its PendingIntent stays separate from the private room one
		// for the same event.
		if (!TerenApp.getApp().matchPlaying
				&& TerenApp.getApp().isRegistrationCompleted()) {
			Intent notificationIntent = new Intent(this, MatchActivity.class);
			notificationIntent.putExtra("matchId", eventId);

			notificationIntent.setAction(service + "_" + eventId + "match_starting");
			PendingIntent intent = PendingIntent.getActivity(getBaseContext(),
					0, notificationIntent, 0);

			String msg = getString(R.string.app_name);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Notification mNotification = new NotificationCompat.Builder(
					getApplicationContext()).setContentTitle(msg)
					.setContentText(message).setTicker(message)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_stat_ic_notification)
					.setLights(0xffdc1f22, 1000, 1000)
					.setContentIntent(intent).build();

			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			if (TerenApp.getApp().getPrefs().getBoolean("sound_on", true)) {
				mNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			notificationManager.notify(service, mNotification);
		}
	}

	/* Phonebook */
	@Override
	public void onPhonebookUploaded() {
	}

	/**
	 * Empty hooks for the result of uploadPhoneBook, for subclasses to override.
	 */
	@Override
	public void onPhonebookFailed() {
	}

	public void uploadPhoneBook() {

		// The progress dialog uses the tag "upload_phonebook_pending", which both callbacks
		// dismiss.
		showProgressDialog(getResources().getString(R.string.loading_dots),
				"upload_phonebook_pending");
		Api.getInstance().uploadPhonebook(true, new RequestListener() {

			@Override
			public void onRequestSuccess(Object responseCode) {
				onPhonebookResult((Integer) responseCode);
			}

			public void onPhonebookResult(Integer respCode) {
				if (!isFinishing()) {
					dismissProgressDialog("upload_phonebook_pending");
					// Only a 200 counts as uploaded. Any other success code calls
					// onPhonebookFailed.
					if (respCode == 200) {
						onPhonebookUploaded();
					} else onPhonebookFailed();
				}
			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
					dismissProgressDialog("upload_phonebook_pending");
					// A 401 forces logout without calling onPhonebookFailed. Every other failure
					// shows the unknown-error toast and then calls onPhonebookFailed.
					if (error.getStatusCode() == 401)
						forceLogout();
					else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.unknown_error),
								Toast.LENGTH_SHORT).show();
						onPhonebookFailed();
					}
				}
			}
		});
	}

	/* User info */
	public void showUserInfoDialog(User user) {
		// Passes the user as a Parcelable argument under "user" and replaces any user info dialog
		// already open.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"user_info_tag");
		if (prev != null) {
			ft.remove(prev);
		}
		Bundle args = new Bundle();
		args.putParcelable("user", user);
		UserInfoDialog df = UserInfoDialog.newInstance(args);
		df.show(ft, "user_info_tag");
	}

	/* HELPERS */

	public void handleError(TerenError error) {
		// Uses unknown_error as the fallback message.
		handleError(error, getString(R.string.unknown_error));
	}

	public void handleError(TerenError error, String defaultMsg) {
		// Network errors always show unknown_error and ignore defaultMsg. A 401 forces logout, and
		// any other error shows defaultMsg.
		if (error.isNetworkError()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.unknown_error),
					Toast.LENGTH_SHORT).show();
		} else if (error.getStatusCode() == 401) {
			forceLogout();
		} else {
			Toast.makeText(getApplicationContext(), defaultMsg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/* DIRECT MESSAGES */

	public void startSingleMessage(long userId) {
		// Opens a conversation by user id only. For example, id 42 gives action DM_USER with
		// userId 42 and no user parcel.
		openDirectMessage(null, userId, null);
	}

	public void startSingleMessage(User user) {
		openDirectMessage(user, user.id, null);
	}

	public void startSingleMessage(String token, User user) {
		openDirectMessage(user, 0, token);
	}

	/**
	 * A non-null token picks DM_CONVERSATION, and userId is taken from the user, not from the
	 * userId argument. Without a token the action is DM_USER, and userId is sent only when it is
	 * non-zero, so startSingleMessage(token, null) sends only the token.
	 */
	private void openDirectMessage(User user, long userId, String token) {
		Bundle args = new Bundle();
		if (token != null) {
			args.putInt("action", DirectMessageFragment.DM_CONVERSATION);
			args.putString("token", token);
			if (user != null) {
				args.putParcelable("user", user);
				args.putLong("userId", user.id);
			}
		} else {
			args.putInt("action", DirectMessageFragment.DM_USER);
			if (user != null) {
				args.putParcelable("user", user);
			}
			if (userId != 0) {
				args.putLong("userId", userId);
			}
		}
		Intent intent = new Intent(this, DirectMessageSingleActivity.class);
		intent.putExtras(args);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void onDMReceived(int service, String token, String message,
			boolean fromNotificationBar) {
		// DMs are also held back while dmInProgress is set, in addition to the match and
		// registration checks.
		if (!TerenApp.getApp().matchPlaying
				&& !TerenApp.getApp().dmInProgress
				&& TerenApp.getApp().isRegistrationCompleted()) {
			Intent notificationIntent = new Intent(this,
					DirectMessageSingleActivity.class);

			notificationIntent.putExtra("action", DirectMessageFragment.DM_CONVERSATION);
			notificationIntent.putExtra("token", token);

			// Here the service and token are joined with no separator. For example, service 2 and
			// token "abc" give "2abcdm_received".
			notificationIntent.setAction(service + token + "dm_received");
			PendingIntent intent = PendingIntent.getActivity(getBaseContext(),
					0, notificationIntent, 0);

			String msg = getString(R.string.app_name);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Notification mNotification = new NotificationCompat.Builder(
					getApplicationContext()).setContentTitle(msg)
					.setContentText(message).setTicker(message)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_stat_ic_notification)
					.setLights(0xffdc1f22, 1000, 1000)
					.setContentIntent(intent).build();

			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			if (TerenApp.getApp().getPrefs().getBoolean("sound_on", true)) {
				mNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			// This also uses the service as the notification id, so a DM can replace a private
			// room or match notification with the same service value.
			notificationManager.notify(service, mNotification);
		}
	}

	public void startNewDmActivity() {
		Bundle args = new Bundle();
		// Uses the extra key "activity_action", not the "action" key that openDirectMessage uses.
		args.putInt("activity_action", DirectMessageSingleActivity.ACTION_NEW_DM);
		Intent intent = new Intent(this, DirectMessageSingleActivity.class);
		intent.putExtras(args);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/*
	 * JOKER
	 */
	public void useJoker() {
		JokerStats jokerStats = TerenApp.getApp().getJokerStats();
		// Nothing happens when no joker stats are stored. Otherwise the stored count drops by one
		// and listeners of "mobi.eldaren.joker_used" are told. No request is sent from here.
		if (jokerStats != null) {
			jokerStats.jokers--;
			TerenApp.getApp().setJokerStats(jokerStats);
			Intent intent = new Intent("mobi.eldaren.joker_used");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

}
