/*
 * Shows a paged welcome carousel with register and skip buttons, and keeps both buttons disabled
 * until a cloud messaging registration id is known. onCreate registers a local receiver for
 * "gcm_registered" broadcasts, then either requests registration when no id is stored or applies
 * the stored id as the app token and enables the buttons at once. A button press shows a progress
 * dialog, fetches the user's country, then preregisters with the country's calling code and the
 * app token. The request code, carried unchanged through both network callbacks, picks the
 * register screen or the home screen once a token arrives.
 */
package mobi.eldaren.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMRegistrar;
import com.viewpagerindicator.CirclePageIndicator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.adapters.WelcomePageAdapter;
import mobi.eldaren.gcm.GCMHelper;
import mobi.eldaren.models.Country;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

public class WelcomeActivity extends BaseFragmentActivity {

    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private WelcomePageAdapter adapter;
    private Button registerButton;
    private Button skipButton;
    /**
     * Built with this activity and registered in onCreate before the registration request, then
     * unregistered in onDestroy.
     */
    private GcmRegisteredReceiver gcmReceiver;
    /**
     * Null until a country request succeeds with a non-null country.
     */
    Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        pager = (ViewPager) findViewById(R.id.welcome_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.welcome_pager_title);
        adapter = new WelcomePageAdapter(getApplicationContext());
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);

        registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyTracker.getInstance(WelcomeActivity.this).send(MapBuilder.createEvent("ui_action", "button_press", "registration",
                        null).build());
                // The request code is passed unchanged through the country callback and the
                // preregistration callback, so it still identifies this button when the token
                // arrives.
                startPreregistration(100);
            }
        });

        // Both buttons start disabled and are only enabled in onCreate when a stored registration
        // id exists.
        registerButton.setEnabled(false);

        skipButton = (Button) findViewById(R.id.skip_register_btn);
        skipButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyTracker.getInstance(WelcomeActivity.this).send(MapBuilder.createEvent("ui_action", "button_press", "skip_registration",
                        null).build());
                startPreregistration(200);
            }
        });
        skipButton.setEnabled(false);

        //region google cloud receiver
        gcmReceiver = new GcmRegisteredReceiver(this);
        // Registered before the registration request below, so a broadcast sent in response
        // already has a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmReceiver, new IntentFilter("gcm_registered"));

        try {
            // These checks throw on an unsupported device or an incomplete manifest; the catch
            // prints the trace and the buttons then stay disabled.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            String regId = GCMHelper.getRegistrationId(this);

            if (TextUtils.isEmpty(regId)) {
                // No stored id: registration is only requested here, and the buttons are not
                // enabled in this path.
                GCMRegistrar.register(this, Const.SENDER_ID);
            } else {
                // A stored id becomes the app token that preregisterUser later sends.
                TerenApp.getApp().setAppToken(regId);
                GCMRegistrar.setRegisteredOnServer(this, true);
                registerButton.setEnabled(true);
                skipButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //endregion
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen name is set before the app view is sent, so that hit carries "Welcome".
        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Welcome");
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate did not reach the receiver's assignment.
        if (gcmReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmReceiver);
        }
        super.onDestroy();
    }

    public void startHomeActivity() {
        Intent i = new Intent(this, HomeActivity.class);
        // The welcome screen is finished before the home screen starts, so Back does not return
        // here; CLEAR_TOP also closes any activities above an existing home instance in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);

        overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * Unlike startHomeActivity no intent flags are added, but this screen is still finished and
     * leaves the back stack.
     */
    public void startRegisterActivity() {
        Intent i = new Intent(this, RegisterActivity.class);
        finish();
        startActivity(i);

        overridePendingTransition(R.anim.in, R.anim.out);
    }

    private void startPreregistration(int requestCode) {
        // Every failure path and the token response dismiss the dialog by this same
        // "preregister_dialog" tag.
        showProgressDialog(getResources().getString(R.string.please_wait), "preregister_dialog");
        fetchUserCountry(requestCode);
    }

    private void fetchUserCountry(final int requestCode) {
        Api.getInstance().getUserCountry(new RequestListener<Country>() {
            @Override
            public void onRequestSuccess(Country country) {
                handleCountry(country);
            }

            public void handleCountry(Country country) {
                // A response can arrive after the activity has begun finishing; in that case
                // nothing is touched and the dialog is left alone.
                if (!isFinishing()) {
                    // ovde paziti na nullpointer, hvatati kada je country null
                    if (country != null) {
                        // Stored on the field because preregisterUser reads callingCode from it.
                        WelcomeActivity.this.country = country;
                        TerenApp.getApp().setUserCountry(country);
                        preregisterUser(requestCode);
                    } else {
                        // A null country ends the flow here: the dialog closes and preregistration
                        // never runs.
                        dismissProgressDialog("preregister_dialog");
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestFailure(TerenError terenError) {
                // A failed country request ends the flow the same way a null country does.
                if (!isFinishing()) {
                    dismissProgressDialog("preregister_dialog");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    final void preregisterUser(final int requestCode) {
        // Runs only after handleCountry has stored a non-null country, so reading callingCode is
        // backed by that order.
        Api.getInstance().preregisterUser(country.callingCode, TerenApp.getApp().getAppToken(), TerenApp.getApp().getUIID()
                , TerenApp.getApp().getHNI(), new RequestListener<String>() {
            @Override
            public void onRequestSuccess(String token) {
                handleToken(token);
            }

            public void handleToken(String token) {
                // Dismissed before the token is checked, so the dialog closes on both the null and
                // non-null outcomes.
                dismissProgressDialog("preregister_dialog");
                if (token != null) {
                    TerenApp.getApp().setToken(token);
                    // 100: registration button, 200: skip registration button
                    switch (requestCode) {
                        case 100:
                            startRegisterActivity();
                            break;
                        case 200:
                            startHomeActivity();
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailure(TerenError terenError) {
                if (!isFinishing()) {
                    dismissProgressDialog("preregister_dialog");
                    Toast.makeText(getApplicationContext(), getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * These static accessors let code that holds an activity reference reach the private buttons
     * that onCreate leaves disabled.
     */
    public static Button getRegisterButton(WelcomeActivity welcomeActivity) {
        return welcomeActivity.registerButton;
    }

    public static Button getSkipButton(WelcomeActivity welcomeActivity) {
        return welcomeActivity.skipButton;
    }
}
