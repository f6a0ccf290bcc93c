/*
 * Splash screen that decides where the app starts. onCreate reads the saved access token and any
 * action/target extras, then checks push registration. With a stored registration id it routes at
 * once; otherwise it requests registration and does not route itself, leaving the
 * RegistrationReceiver for "gcm_registered" registered until onDestroy. routeByToken opens the
 * welcome screen, home or loadProfile. loadProfile updates the profile, starts an engagement and
 * then opens the name screen or home; failures raise a retry dialog. Each open method finishes
 * this activity.
 */
package mobi.eldaren.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

import mobi.eldaren.R;
import mobi.eldaren.Const;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.ConfirmDialogFragment;
import mobi.eldaren.gcm.GCMHelper;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.NetworkHelper;
import mobi.eldaren.util.SessionHelper;

public class MainActivity extends FragmentActivity {

    private SharedPreferences preferences;
    /**
     * Read once in onCreate; routeByToken uses this copy, not the preference's current value.
     */
    private String accessToken;
    private RegistrationReceiver registrationReceiver;
    private  TextView versionView;
    /**
     * action and target come from the launching intent and reach HomeActivity only when both are
     * non-null.
     */
    private String target;
    private String action;

    // Lets code outside this class continue the startup routing.
    public static void routeByToken(MainActivity activity) {
        activity.routeByToken();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);
        versionView = (TextView) findViewById(R.id.appVersion);
        // The version label gets its text but stays hidden.
        versionView.setText("1.71");
        versionView.setVisibility(View.GONE);

        target = getIntent().getStringExtra("target");
        action = getIntent().getStringExtra("action");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("access_token", null);
        registrationReceiver = new RegistrationReceiver(this);
        // The receiver is registered before the registration request below, so that request's
        // broadcast has a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("gcm_registered"));

        // A failure in the device or manifest checks or in registration is printed, and routing
        // goes on without a registration id, since none will come.
        try {

            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);

            final String regId = GCMHelper.getRegistrationId(this);

            if (TextUtils.isEmpty(regId)) {

                // No routing happens on this path; the activity stays on the splash screen until
                // another call continues it.
                GCMRegistrar.register(this, Const.SENDER_ID);

            } else {

                // The cached id becomes the app token that loadProfile sends with the profile
                // update.
                TerenApp.getApp().setAppToken(regId);
                GCMRegistrar.setRegisteredOnServer(this, true);
                routeByToken();

            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            routeByToken();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Splash");
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_app_id));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * A fixed tag lets showRetryDialog find and remove the previous dialog, so only one is shown
     * at a time.
     */
    private static final String REQUEST_RETRY_DIALOG_TAG = "retry_dialog";

    private void routeByToken() {


        if (TextUtils.isEmpty(accessToken)) {
            openWelcome();
        } else {
            // The token is handed to the app before any request, so the requests in loadProfile
            // can use it.
            TerenApp.getApp().setToken(accessToken);

            // Users whose registration is not complete go straight home without a profile update.
            if (TerenApp.getApp().isRegistrationCompleted()) {
                loadProfile();
            } else {
                openHome();
            }
        }
    }

    public void loadProfile() {

        // An empty carrier code is replaced with "00000", so hni is never sent empty.
        String carrer = NetworkHelper.getCarrer(getApplicationContext());
        if (TextUtils.isEmpty(carrer)) {
            carrer = "00000";
        }

        // The app's current user object is modified in place before it is sent.
        final User user = TerenApp.getApp().getCurrentUser();
        user.hni = carrer;

        Api.getInstance().updateProfile(user, TerenApp.getApp().getAppToken(), new RequestListener() {

            @Override
            public void onRequestFailure(TerenError error) {

                if (isFinishing()) {
                    return;
                }

                // A 401 ends the session and returns to welcome; any other failure offers a retry
                // with the unknown-error message.
                if (error.getStatusCode() == 401) {
                    SessionHelper.forceLogout(MainActivity.this);
                    openWelcome();
                } else {
                    showRetryDialog(true);
                }

            }

            @Override
            public void onRequestSuccess(Object data) {
                onProfileFetched((User) data);
            }

            public void onProfileFetched(final User user) {
                if (isFinishing()) {
                    return;
                }
                // A null user counts as a network problem and offers a retry.
                if (user != null) {
                    TerenApp.getApp().setUser(user);
                    Api.getInstance().startEngagement(new RequestListener() {

                        @Override
                        public void onRequestFailure(TerenError error) {

                            if (isFinishing()) {
                                return;
                            }

                            // Only network errors block startup; any other engagement failure
                            // routes as if the engagement had succeeded.
                            if (error.isNetworkError()) {
                                showRetryDialog(false);
                            } else {
                                // A non-anonymous user with an empty name must pick a name first;
                                // for example, role "anonymous" in any letter case with no name
                                // still goes home.
                                if (!user.role.equalsIgnoreCase("ANONYMOUS") && TextUtils.isEmpty(user.name)) {
                                    openUpdateName();
                                } else {
                                    openHome();
                                }
                            }

                        }

                        @Override
                        public void onRequestSuccess(Object data) {
                            onEngagementStarted((Integer) data);
                        }

                        // Routes by the same name rule as the failure branch.
                        public void onEngagementStarted(Integer engagementId) {

                            if (isFinishing()) {
                                return;
                            }

                            if (!user.role.equalsIgnoreCase("ANONYMOUS") && TextUtils.isEmpty(user.name)) {
                                openUpdateName();
                            } else {
                                openHome();
                            }
                        }
                    });
                } else {
                    showRetryDialog(false);
                }
            }


        });
    }

    final void openWelcome() {
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    final void openHome() {
        Intent intent = new Intent(MainActivity.this, HomeActivity.class);

        // Extras are forwarded only as a pair, as NotifyActivity passes them.
        if (action != null && target != null) {
            intent.putExtra("action", action);
            intent.putExtra("target", target);
        }

        startActivity(intent);
        finish();
    }

    final void openUpdateName() {
        Intent intent = new Intent(MainActivity.this, UpdateNameActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * isApiMistake chooses the unknown-error message over the network one. Retry runs the whole
     * loadProfile again and cancel finishes the activity. An exception while building or showing
     * the dialog is printed, and the screen stays as it is.
     */
    public void showRetryDialog(boolean isApiMistake) {
        try {
            // The previous dialog is removed in the same transaction that shows the new one.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(REQUEST_RETRY_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }

            String message;

            if (isApiMistake) {
                message = getString(R.string.error_unknown);
            } else {
                message = getString(R.string.error_network);
            }

            ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance(null, message, getString(R.string.request_retry), getString(R.string.cancel), false);
            newFragment.setConfirmDialogListener(new ConfirmDialogFragment.ConfirmDialogListener() {

                @Override
                public void onConfirm() {
                    loadProfile();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            newFragment.show(ft, REQUEST_RETRY_DIALOG_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
