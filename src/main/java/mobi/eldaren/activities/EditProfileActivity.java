/*
 * Lets the signed-in user edit profile fields, on-device sound and vibration preferences, and
 * server-stored notification and auto-follow settings, and also log out or deactivate the account.
 * Creation fills the fields from the cached current user and starts an asynchronous settings load
 * whose result enables the server-backed switches. Saving runs in sequence: the profile request
 * first, then the settings request only if settings were loaded, and local preferences last,
 * before the screen closes with RESULT_OK. Logout and deactivation each go through a confirm
 * dialog and then an API call. On a 200 response they end the session and jump to the welcome
 * screen.
 */
package mobi.eldaren.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.ConfirmDialogFragment.ConfirmDialogListener;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserSettings;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.NetworkHelper;
import mobi.eldaren.util.SessionHelper;
import mobi.eldaren.util.UserHepler;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Activity for editing current user profile and user settings.
 */
public class EditProfileActivity extends BaseActionBarActivity {

	// User
	private User user;

	// force logout helper
	boolean logoutComplete;

	// views
	private EditText nameField;
	/**
	 * Its trimmed text is sent on save and also seeds unregisterEmail at creation; an empty value
	 * passes validation and is sent as an empty string.
	 */
	private EditText emailField;
	private EditText websiteField;
	private EditText bioField;
	/**
	 * Bound to the layout's private-profile switch, so checked means private: it is set from the
	 * negation of user.publicProfile and saved as the negation of isChecked. For example,
	 * publicProfile true shows unchecked and is sent back as true.
	 */
	private Switch publicProfileSwitch;
	/**
	 * Sound and vibration are device-only preferences kept in SharedPreferences under sound_on and
	 * vibration_on and are never sent to the server.
	 */
	private Switch soundSwitch;
	private Switch vibrationSwitch;

	/**
	 * Server-backed settings: applyUserSettings fills and enables these nine switches, and
	 * saveUserSettings sends all of them together.
	 */
	private Switch pushNotificationUpSwitch;
	private Switch pushNotificationCommentSwitch;
	private Switch pushNotificationCommentReplySwitch;
	private Switch pushNotificationMentionSwitch;
	private Switch pushNotificationFollowSwitch;
	private Switch pushNotificationFriendJoinSwitch;
	private Switch autoFollowSwitch;
	private Switch pushNotificationEventStartSwitch;
    private Switch pushNotificationPostSwitch;

	private Button logoutButton;
	private Button unregisterButton;

	// unregister
	private String unregisterEmail;

	/**
	 * Default preferences of the application context, read in onCreate and written by
	 * savePreferences.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry even though the screen opens on text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_edit_profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.settingsTitle));
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// fill in initial values
		user = TerenApp.getApp().getCurrentUser();

		// Without a cached current user the screen hands off to forceLogout and returns before any
		// view is looked up, so every view field stays null and loadUserSettings is never started.
		if (user == null) {
			forceLogout();
			return;
		}

		nameField = (EditText) findViewById(R.id.nameField);
		// An empty or null profile value leaves the field untouched instead of setting empty text.
		if (!TextUtils.isEmpty(user.name)) {
			nameField.setText(user.name);
		}

		emailField = (EditText) findViewById(R.id.emailField);
		if (!TextUtils.isEmpty(user.email)) {
			emailField.setText(user.email);
		}

		websiteField = (EditText) findViewById(R.id.websiteField);
		if (!TextUtils.isEmpty(user.website)) {
			websiteField.setText(user.website);
		}

		bioField = (EditText) findViewById(R.id.bioField);
		if (!TextUtils.isEmpty(user.bio)) {
			bioField.setText(user.bio);
		}

		publicProfileSwitch = (Switch) findViewById(R.id.privateProfileSwitch);
		publicProfileSwitch.setChecked(!user.publicProfile);

		soundSwitch = (Switch) findViewById(R.id.soundSwitch);
		// Both device preferences default to true when never saved; the keys match the ones
		// savePreferences writes.
		soundSwitch.setChecked(preferences.getBoolean("sound_on", true));

		vibrationSwitch = (Switch) findViewById(R.id.vibrationSwitch);
		vibrationSwitch.setChecked(preferences.getBoolean("vibration_on", true));

		pushNotificationUpSwitch = (Switch) findViewById(R.id.pushNotificationUp);
		// Server-backed switches stay disabled until loadUserSettings delivers their values, so a
		// toggle cannot be overwritten later by applyUserSettings. If the load fails, they stay
		// disabled and are not saved.
		pushNotificationUpSwitch.setEnabled(false);

		pushNotificationCommentSwitch = (Switch) findViewById(R.id.pushNotificationComment);
		pushNotificationCommentSwitch.setEnabled(false);

		pushNotificationCommentReplySwitch = (Switch) findViewById(R.id.pushNotificationCommentReply);
		pushNotificationCommentReplySwitch.setEnabled(false);

		pushNotificationMentionSwitch = (Switch) findViewById(R.id.pushNotificationMention);
		pushNotificationMentionSwitch.setEnabled(false);

		pushNotificationFollowSwitch = (Switch) findViewById(R.id.pushNotificationFollow);
		pushNotificationFollowSwitch.setEnabled(false);

		pushNotificationFriendJoinSwitch = (Switch) findViewById(R.id.pushNotificationFriendJoin);
		pushNotificationFriendJoinSwitch.setEnabled(false);

		autoFollowSwitch = (Switch) findViewById(R.id.autoFollowSwitch);
		autoFollowSwitch.setEnabled(false);

        pushNotificationPostSwitch = (Switch) findViewById(R.id.pushNotificationPost);
        pushNotificationPostSwitch.setEnabled(false);

        pushNotificationEventStartSwitch = (Switch) findViewById(R.id.pushNotificationEventStart);
        pushNotificationEventStartSwitch.setEnabled(false);


		// The deactivation email is prefilled, trimmed, from the profile email as loaded. If that
		// is empty, unregisterEmail stays null and doUnregisterUser will ask for an address
		// through the dialog.
		if (!TextUtils.isEmpty(emailField.getText().toString())) {
			unregisterEmail = emailField.getText().toString().trim();
		}

		logoutButton = (Button) findViewById(R.id.logoutButton);

        logoutButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmLogout();
                    }
                });


        unregisterButton = (Button) findViewById(R.id.deactivationButton);
        unregisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnregister();
            }
        });

		// Started only after every switch has been looked up, since its success path sets and
		// enables them.
		loadUserSettings();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen name is set on the tracker before the app-view hit is sent, so the hit is
		// attributed to Settings.
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME,
				"Settings");
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// Up navigation discards edits: the result is RESULT_CANCELED and nothing is saved.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.MenuSave:
			saveProfile();
			break;
		default:
			break;
		}

		// Every item, handled here or not, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates user input and uses API to update profile.
	 */
	private void saveProfile() {

		// validation
		if (!TextUtils.isEmpty(emailField.getText().toString())
				&& !UserHepler.isEmailValid(emailField.getText().toString())) {
			// Only a non-empty email is checked with UserHepler.isEmailValid; an invalid one stops
			// the save here with a toast and no request.
			Toast.makeText(getApplicationContext(),
					getString(R.string.invalid_email), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Each later step of the save dismisses by this same tag, on success or on failure.
			showProgressDialog(
					getResources().getString(R.string.dialog_wait_short),
					"updating_profile_dialog");

			// carrier code, with a default when it is unknown
			String areaCode = NetworkHelper.getCarrer(getApplicationContext());
			// TextUtils.isEmpty also covers null, so a missing carrier code is replaced by the
			// fixed default and the request never carries an empty code.
			if (TextUtils.isEmpty(areaCode)) {
				areaCode = "00000";
			}

			// Language is taken from the app's current user at save time rather than the user
			// field read in onCreate, and publicProfile is sent as the inverse of the private
			// switch.
			Api.getInstance().updateProfile(nameField.getText().toString().trim(),
							emailField.getText().toString().trim(),
							websiteField.getText().toString().trim(),
							bioField.getText().toString().trim(),
							!publicProfileSwitch.isChecked(),
							TerenApp.getApp().getCurrentUser().language,
							areaCode, new RequestListener() {

								@Override
								public void onRequestSuccess(Object object) {
									handleProfileUpdate((User) object);
								}

								public void handleProfileUpdate(User user) {
									if (!isFinishing()) {
										dismissProgressDialog("updating_profile_dialog");
										// A success that carries a null user is treated as bad
										// data: a toast is shown and the screen stays open for
										// another try.
										if (user != null) {
											// everything ok
											TerenApp.getApp().setUser(user);
											// Server settings are sent only after the profile
											// update succeeded, and after the returned user has
											// replaced the cached one. Settings that never loaded
											// (switches still disabled) are not sent, so the
											// server keeps its own.
											if (pushNotificationUpSwitch.isEnabled()) {
												saveUserSettings();
											} else {
												// Settings never loaded, so only device preferences
												// are stored and the screen closes at once with
												// RESULT_OK.
												savePreferences();
												setResult(RESULT_OK);
												Toast.makeText(getApplicationContext(),
														getString(R.string.profile_saved),
														Toast.LENGTH_LONG).show();
												finish();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.error_incorrect_data),
													Toast.LENGTH_LONG).show();
										}
									}
								}

								@Override
								public void onRequestFailure(TerenError error) {

									// A failed profile update stops the chain, so neither server
									// settings nor device preferences are saved.
									if (!isFinishing()) {
										dismissProgressDialog("updating_profile_dialog");
										handleError(error);
									}

								}
							});
		}
	}

	/**
	 * Loads user settings from server.
	 */
	private void loadUserSettings() {
		// Only a non-null UserSettings reaches applyUserSettings; a null result or a failure
		// leaves the switches as they are.
		Api.getInstance().getUserSettings(new RequestListener() {

			@Override
			public void onRequestSuccess(Object object) {
				handleSettingsLoaded((UserSettings) object);
			}

			public void handleSettingsLoaded(UserSettings settings) {
				if (!isFinishing()) {
					dismissProgressDialog("updating_profile_dialog");
					if (settings != null) {
						applyUserSettings(settings);
					}
				}
			}

			@Override
			public void onRequestFailure(TerenError error) {

				if (!isFinishing()) {
					dismissProgressDialog("updating_profile_dialog");
					handleError(error);
				}
			}
		});
	}

	/**
	 * Sends user settings to server.
	 */
	final void saveUserSettings() {
		// Arguments are positional booleans and must follow updateUserSettings' parameter order,
		// which differs from the field order: post comes before autoFollow and event start is
		// last.
		Api.getInstance().updateUserSettings(
								pushNotificationUpSwitch.isChecked(),
								pushNotificationCommentSwitch.isChecked(),
								pushNotificationCommentReplySwitch.isChecked(),
								pushNotificationMentionSwitch.isChecked(),
								pushNotificationFollowSwitch.isChecked(),
                                pushNotificationFriendJoinSwitch.isChecked(),
                                pushNotificationPostSwitch.isChecked(),
								autoFollowSwitch.isChecked(),
                                pushNotificationEventStartSwitch.isChecked(),

								new RequestListener() {

									@Override
									public void onRequestSuccess(Object object) {
										handleSettingsSaved((UserSettings) object);
									}

									public void handleSettingsSaved(
											UserSettings settings) {

										if (!isFinishing()) {
											dismissProgressDialog("updating_profile_dialog");

											// A null settings result only closes the progress
											// dialog; device preferences are not saved and the
											// screen stays open.
											if (settings != null) {
												// Device preferences are written only after the
												// server has accepted both the profile and the
												// settings.
												savePreferences();
												setResult(RESULT_OK);
												Toast.makeText(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.profile_saved),
														Toast.LENGTH_LONG)
														.show();
												finish();
											}
										}
									}

									@Override
									public void onRequestFailure(TerenError error) {
										if (!isFinishing()) {
											dismissProgressDialog("updating_profile_dialog");
											handleError(error);
										}
									}
								});
	}

	/**
	 * Save client side settings in application preferences.
	 */
	final void savePreferences() {
		// commit writes synchronously, so the values are stored before either caller goes on to
		// finish.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("sound_on", soundSwitch.isChecked());
		editor.putBoolean("vibration_on", vibrationSwitch.isChecked());
		editor.commit();
	}

	/**
	 * Set values loaded from server on views that represent user settings.
	 * 
	 * @param settings
	 *            values for each setting
	 */
	private void applyUserSettings(UserSettings settings) {

		// Each switch gets its value before it is enabled. Because all nine are enabled together
		// here, saveProfile can test pushNotificationUpSwitch alone as the loaded marker for all
		// of them.
		pushNotificationUpSwitch.setChecked(settings.pushNotificationUp);
		pushNotificationUpSwitch.setEnabled(true);
		pushNotificationCommentSwitch
				.setChecked(settings.pushNotificationComment);
		pushNotificationCommentSwitch.setEnabled(true);
		pushNotificationCommentReplySwitch
				.setChecked(settings.pushNotificationCommentReply);
		pushNotificationCommentReplySwitch.setEnabled(true);
		pushNotificationMentionSwitch
				.setChecked(settings.pushNotificationMention);
		pushNotificationMentionSwitch.setEnabled(true);
		pushNotificationFollowSwitch
				.setChecked(settings.pushNotificationFollow);
		pushNotificationFollowSwitch.setEnabled(true);
		pushNotificationFriendJoinSwitch
				.setChecked(settings.pushNotificationFriendJoin);
		pushNotificationFriendJoinSwitch.setEnabled(true);
		autoFollowSwitch.setChecked(settings.autoFollow);
		autoFollowSwitch.setEnabled(true);
        pushNotificationPostSwitch.setChecked(settings.pushNotificationPost);
        pushNotificationPostSwitch.setEnabled(true);
        pushNotificationEventStartSwitch.setChecked(settings.pushNotificationEventStart);
        pushNotificationEventStartSwitch.setEnabled(true);
	}

	/**
	 * Called on logout button.
	 */
	final void confirmLogout() {
		// Cancelling does nothing; only confirming starts the logout request.
		showConfirmDialog(getString(R.string.prompt_confirm_logout), new ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				doLogoutUser();
			}

			@Override
			public void onCancel() {
				// nothing
			}
		});

	}

	/**
	 * Logs out user through API.
	 */
	public void doLogoutUser() {

		showProgressDialog(getResources().getString(R.string.dialog_wait_short),
				"updating_profile_dialog");

		Api.getInstance().logoutUser(new RequestListener() {

			@Override
			public void onRequestSuccess(Object object) {
				handleLogoutResult((Integer) object);
			}

			public void handleLogoutResult(Integer response) {
				if (!isFinishing()) {
					// Only status 200 counts as success: SessionHelper ends the local session
					// first, then the flag is set and the screen closes.
					if (response.intValue() == 200) {
						SessionHelper.forceLogout(EditProfileActivity.this);

						logoutComplete = true;
						checkCloseStatus();
					} else {
						// Any other status keeps the user signed in and the screen open.
						dismissProgressDialog("updating_profile_dialog");
						Toast.makeText(getApplicationContext(), getString(R.string.unknown_error),
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
					dismissProgressDialog("updating_profile_dialog");
					handleError(error);
				}
			}
		});
	}
	
	/**
	 * Shared closing step for logout and deactivation. Both set logoutComplete just before calling
	 * here, so the progress dialog closes and the welcome screen opens only after the session has
	 * ended.
	 */
	protected void checkCloseStatus() {
		if (logoutComplete) {
			dismissProgressDialog("updating_profile_dialog");
			goToWelcome();
		} 
	}
	
	final void confirmUnregister() {
		// Confirming does not send the request by itself, because doUnregisterUser first checks
		// the stored email.
		showConfirmDialog(getString(R.string.prompt_confirm_deactivation), new ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				doUnregisterUser();
			}

			@Override
			public void onCancel() {
				// nothing
			}
		});

	}
	
	/**
	 * Makes unregister request through API.
	 */
	public void doUnregisterUser() {
		
		// With no valid address the email dialog opens instead. Its OK button stores the typed
		// text and calls back here, so the check repeats until an address passes or the dialog is
		// closed.
		if (isUnregisterEmailValid()) {
			
			showProgressDialog(getResources().getString(R.string.dialog_wait_short),
					"updating_profile_dialog");

			Api.getInstance().deactivateUser(unregisterEmail, new RequestListener() {
				
				@Override
				public void onRequestSuccess(Object object) {
					handleUnregisterResult((Integer) object);
				}
				
				public void handleUnregisterResult(Integer response) {
					if (!isFinishing()) {
						dismissProgressDialog("updating_profile_dialog");
						// Only status 200 ends the session; any other status just closes the
						// progress dialog.
						if (response.intValue() == 200) {
							SessionHelper.forceLogout(EditProfileActivity.this);
							
							logoutComplete = true;
							checkCloseStatus();
						}
					}
					
				}
				
				@Override
				public void onRequestFailure(TerenError error) {
					if (!isFinishing()) {
						dismissProgressDialog("updating_profile_dialog");
						handleError(error);
					}
					
				}
			});
			
		} else {
			showDeactivateEmailDialog();
		}
	}

	/**
	 * Stores the text as typed in the dialog, for isUnregisterEmailValid to check on the next
	 * call.
	 */
	public void setUnregisterEmail(String email) {
		unregisterEmail = email;
	}
	
	private boolean isUnregisterEmailValid() {
		// Null, empty, or any text not matching the platform EMAIL_ADDRESS pattern is invalid; for
		// example, "name@" fails because it has no domain.
		return !TextUtils.isEmpty(unregisterEmail) && Patterns.EMAIL_ADDRESS.matcher(unregisterEmail).matches();
	}

	/**
	 * Helper method to redirect activity to WelcomeActivity.
	 */
	private void goToWelcome() {
		Intent intent = new Intent(getApplicationContext(),
				WelcomeActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so newer devices clear the whole task
		// and the welcome screen starts a fresh back stack, while older ones fall back to
		// CLEAR_TOP. This screen also finishes itself.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		finish();
	}
	
	   /**
     * Shows dialog asking for the email used to confirm deactivation.
     * 
     * @return the dialog fragment
     */
    public DeactivateEmailDialog showDeactivateEmailDialog() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        // Any dialog already shown under the same tag is removed in the same transaction, so
        // repeated attempts never stack dialogs; show then adds the new one and commits.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                "confirm_deactivate_email_dialog");
        if (prev != null) {
            transaction.remove(prev);
        }

        DeactivateEmailDialog fragment = DeactivateEmailDialog
                .newInstance();
        fragment.show(transaction, "confirm_deactivate_email_dialog");
        return fragment;
    }
    
    /**
     * Collects the deactivation email and hands it back to its host activity.
     */
    public static class DeactivateEmailDialog extends DialogFragment {
        
        /**
         * Static fragment constructor.
         * 
         * @return dialog fragment
         */
        public static DeactivateEmailDialog newInstance() {
            DeactivateEmailDialog fragment = new DeactivateEmailDialog();

            Bundle bundle = new Bundle();
            // The arguments bundle is empty; the dialog takes no input values.
            fragment.setArguments(bundle);

            return fragment;

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.email_deactivation);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null parent because AlertDialog supplies its own container through
            // setView.
            View layout = inflater.inflate(R.layout.dialog_deactivate_email, null);
            final EditText emailField = (EditText) layout.findViewById(R.id.userEmailField);
            alertDialogBuilder.setView(layout);
            
            alertDialogBuilder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                              
                            // Only an EditProfileActivity host receives the email; in any other
                            // host the OK button just closes the dialog.
                            if (getActivity() instanceof EditProfileActivity) {
                                (((EditProfileActivity)getActivity())).setUnregisterEmail(emailField.getText().toString());
                                (((EditProfileActivity) getActivity())).doUnregisterUser();
                            }

                            dialog.dismiss();
                        }
                    });

            return alertDialogBuilder.create();
        }
    }
}
