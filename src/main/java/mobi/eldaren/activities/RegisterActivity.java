/*
 * Runs phone-number and Facebook sign-up for the app, switching one screen between a registration
 * form and an activation-code form. Phone sign-up goes from Next or Done through number checks and
 * a confirm dialog to registerUser; success shows the activation form, and a code ending in four
 * digits is sent to activateUser. Facebook sign-up reads the user's email from the Graph API and
 * then calls fbRegisterUser. Both paths store the returned token, send device data, fetch the
 * user, optionally update the email, and finally open UpdateNameActivity. The static listener
 * classes each hold the activity and share its fields (country, email, loading, preferences,
 * requestId), checking isFinishing before touching the UI.
 */
package mobi.eldaren.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.ConfirmDialogFragment;
import mobi.eldaren.fragments.CountryDialogFragment;
import mobi.eldaren.models.Country;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

public class RegisterActivity extends BaseFragmentActivity implements TextWatcher {

    /**
     * Set by submitActivationCode or setActivationCode and read by activateUser when the code is
     * sent.
     */
    private String activationCode;

    public static final String MSISDN = "mobi.eldaren.msisdn";

    public static final String COUNTRY = "mobi.eldaren.country";

    private EditText countryNameField, msisdnField, activationCodeField;

    private Button nextButton, activateButton;

    /**
     * Number built by buildFullNumber and normalised by sendRegistration before it is sent; empty
     * until the user confirms a number.
     */
    private String fullNumber = "";

    private CallbackManager callbackManager;

    private LoginButton facebookButton;

    /**
     * Email read from the Facebook profile; stays null on the phone path, which lets
     * UserFetchListener skip the profile update.
     */
    String email;

    // Accessors for private members, used by the nested listeners below and by SmsReceiver.
    public static String setActivationCode(RegisterActivity activity, String activationCode) {
        activity.activationCode = activationCode;
        return activationCode;
    }

    static void loginWithFacebook(RegisterActivity activity, AccessToken token) {
        activity.onFacebookLogin(token);
    }

    static void registerWithFacebook(RegisterActivity activity, String facebookToken, String facebookId) {
        activity.registerFacebookUser(facebookToken, facebookId);
    }

    static void updateProfileOf(RegisterActivity activity, User user) {
        activity.updateUserProfile(user);
    }

    static void applyActivationMode(RegisterActivity activity, boolean active) {
        activity.setActivationMode(active);
    }

    public static EditText getActivationCodeField(RegisterActivity activity) {
        return activity.activationCodeField;
    }

    public static String getActivationCode(RegisterActivity activity) {
        return activity.activationCode;
    }

    public static void activate(RegisterActivity activity) {
        activity.activateUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before any Facebook registration reply, since FacebookRegistrationListener
        // writes the token through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Created once here. It is registered in onResume and unregistered in onPause.
        smsReceiver = new SmsReceiver(this);

        setContentView(R.layout.activity_register);

        registerForm = findViewById(R.id.register_form);
        activateForm = findViewById(R.id.activate_form);

        // Start on the registration form; RegistrationListener switches to the activation form
        // once the number is accepted.
        setActivationMode(false);

        countryNameField = (EditText) findViewById(R.id.country_name_field);
        // Not focusable, so a tap opens the country dialog instead of the keyboard.
        countryNameField.setFocusable(false);
        countryNameField.setOnClickListener(new CountryFieldClickListener(this));

        msisdnField = (EditText) findViewById(R.id.msisdn);
        msisdnField.addTextChangedListener(this);
        msisdnField.setOnEditorActionListener(new MsisdnEditorActionListener(this));

        nextButton = (Button) findViewById(R.id.btn_next);

        nextButton.setOnClickListener(new NextButtonClickListener(this));

        activationCodeField = (EditText) findViewById(R.id.activation_code);
        activationCodeField.setOnEditorActionListener(new ActivationCodeEditorActionListener(this));

        activateButton = (Button) findViewById(R.id.btn_activate);

        activateButton.setOnClickListener(new ActivateButtonClickListener(this));

        callbackManager = CallbackManager.Factory.create();

        facebookButton = (LoginButton) findViewById(R.id.facebook_button);

        // The email read permission is what lets FacebookMeCallback read the "email" field from
        // the Graph response.
        facebookButton.setReadPermissions(Arrays.asList("email"));

        facebookButton.registerCallback(callbackManager, new FacebookLoginCallback(this));

        // A country cached in the app is applied at once; otherwise it is fetched and applied
        // later by UserCountryListener.
        if (TerenApp.getApp().getUserCountry() != null) {
            setCountry(TerenApp.getApp().getUserCountry());
        } else {
            loadUserCountry();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Register");
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    private SmsReceiver smsReceiver;

    @Override
    protected void onResume() {
        super.onResume();

        // Listens for incoming SMS only while the screen is in the foreground, since onPause
        // unregisters it.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The high priority ranks this receiver early among receivers of the ordered SMS
        // broadcast.
        filter.setPriority(1000);
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook LoginButton finish its flow and reach
        // FacebookLoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selected country; null until setCountry or UserCountryListener sets it, and submitMsisdn
     * opens the country dialog while it is null.
     */
    Country country;

    private View registerForm;

    private View activateForm;

    /**
     * True while an activation or Facebook request chain is running; each listener that ends the
     * chain sets it back to false and invalidates the menu.
     */
    boolean loading;

    @Override
    public void afterTextChanged(Editable editable) {
        String msisdn = editable.toString();
        // Keeps the calling code as a fixed prefix: with "+44", deleting into the prefix or
        // pasting "07..." replaces the whole text with "+44". The replace fires this method again,
        // but the text then starts with the code, so it does not loop.
        if (country != null && country.callingCode != null && !msisdn.startsWith(country.callingCode)) {
            editable.replace(0, msisdn.length(), country.callingCode);
        }
        // Any edit clears the error set by submitMsisdn.
        msisdnField.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    private void setActivationMode(boolean active) {
        if (active) {
            activateForm.setVisibility(View.VISIBLE);
            registerForm.setVisibility(View.GONE);

            // Records a separate analytics screen view each time the activation form is shown.
            EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Activate");
            EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
        } else {
            activateForm.setVisibility(View.GONE);
            registerForm.setVisibility(View.VISIBLE);
        }
    }

    public void setCountry(Country country) {
        this.country = country;

        // Mutates the given Country, so "44" becomes "+44" in that object too, including the copy
        // cached by UserCountryListener.
        if (!this.country.callingCode.contains("+")) {
            this.country.callingCode = "+" + country.callingCode;
        }
        countryNameField.setText(country.name);

        // Resetting the number field to the bare calling code also triggers afterTextChanged,
        // which then finds the prefix in place.
        msisdnField.setText(country.callingCode);
        // Puts the cursor after the prefix so typing continues the local number.
        Selection.setSelection(msisdnField.getText(), country.callingCode.length());
    }

    String requestId;

    SharedPreferences preferences;

    /**
     * The result arrives asynchronously in UserCountryListener, which applies it through
     * setCountry.
     */
    private void loadUserCountry() {
        Api.getInstance().getUserCountry(new UserCountryListener(this));
    }

    final void submitMsisdn() {
        String msisdn = msisdnField.getText().toString();
        // Without a calling code the number cannot be checked, so the user is asked to pick a
        // country first.
        if (country == null || TextUtils.isEmpty(country.callingCode)) {
            showCountryDialog();
        } else {
            // Needs the prefix plus at least five more characters: with "+44" (length 3),
            // "+4412345" (length 8) passes and "+441234" fails with a field error.
            if (msisdn.startsWith(country.callingCode) && (msisdn.length() >= country.callingCode.length() + 5)) {
                confirmMsisdn();
            } else {
                msisdnField.setError(getResources().getString(R.string.error_check_cellphone));
            }
        }
    }

    final void showCountryDialog() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Removes any dialog already shown under the same tag so only one country picker is
            // open.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("select_country_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            CountryDialogFragment dialogFragment = CountryDialogFragment.newInstance();
            dialogFragment.show(ft, "select_country_tag");
        } catch (Exception e) {
            // On any exception the stack trace is printed and no dialog appears.
            e.printStackTrace();
        }
    }

    private void confirmMsisdn() {
        // Send register event
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.send(MapBuilder
                .createEvent("ui_action", "button_press", "registration_msisdn", null)
                .build()
        );

        String msisdn = msisdnField.getText().toString();
        // The number is shown exactly as typed, prefix included, for the user to confirm or go
        // back and edit.
        String message = String.format(getResources().getString(R.string.confirm_send_msisdn_text), msisdn);
        showConfirmDialog(getResources().getString(R.string.confirm_send_msisdn_title),
                message,
                getString(R.string.btn_continue),
                getString(R.string.btn_edit),
                new MsisdnConfirmListener(this));
    }

    /**
     * Called only after the user confirms; does nothing if the country or calling code is missing.
     */
    final void buildFullNumber() {
        if (country == null || TextUtils.isEmpty(country.callingCode)) {
            return;
        }
        fullNumber = msisdnField.getText().toString();
        // Strips the calling code, passes the local part and the code digits without "+" to
        // checkMSISDN, then puts the "+" code back in front of its result.
        fullNumber = country.callingCode + TerenApp.getApp().checkMSISDN(fullNumber.replace(country.callingCode, ""), country.callingCode.replace("+", ""));
        sendRegistration();
    }

    private String getCountryDigits() {
        // Empty string when no country is set; otherwise the calling code digits, such as "44" for
        // "+44".
        return country == null ? "" : country.callingCode.replace("+", "");
    }

    private void sendRegistration() {
        // Adds "+" only when the first character is not "+" and the second is not "0"; it needs at
        // least two characters. A number built by buildFullNumber from a "+" code already starts
        // with "+".
        if (fullNumber.charAt(0) != '+' && fullNumber.charAt(1) != '0') {
            fullNumber = "+" + fullNumber;
        }

        showLoadingDialog();
        // The reply goes to RegistrationListener, which hides the loading dialog; loading is not
        // set on this path.
        Api.getInstance().registerUser(fullNumber, getCountryDigits(), new RegistrationListener(this));
    }

    final void submitActivationCode() {
        String activationCode = activationCodeField.getText().toString().trim();
        // Accepts any trimmed text that ends in four digits, so "Code 1234" passes and "123" does
        // not; a failing code is silently ignored.
        if (activationCode.matches("^.*\\d{4}$")) {
            this.activationCode = activationCodeField.getText().toString().trim();
            activateUser();
        }
    }

    private void activateUser() {
        // Marks the request chain as running; ActivationListener and the listeners after it clear
        // the flag when the chain ends.
        loading = true;

        supportInvalidateOptionsMenu();

        showLoadingDialog();

        Api.getInstance().activateUser(activationCode, new ActivationListener(this));
    }

    private void registerFacebookUser(String facebookToken, String facebookId) {
        // Reply goes to FacebookRegistrationListener, which stores the token and continues with
        // sendDeviceInfo.
        Api.getInstance().fbRegisterUser(facebookToken, facebookId, new FacebookRegistrationListener(this));
    }

    private void updateUserProfile(User user) {
        // Reply goes to ProfileUpdateListener, which caches the user and starts engagement before
        // moving on.
        Api.getInstance().updateProfile(user, TerenApp.getApp().getAppToken(), new ProfileUpdateListener(this));
    }

    final void openUpdateName() {
        Intent i = new Intent(RegisterActivity.this, UpdateNameActivity.class);
        startActivity(i);
        // Finishes this screen so Back from UpdateNameActivity does not return to registration,
        // then applies the custom transition.
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    final void sendDeviceInfo() {
        String model = Build.MANUFACTURER;
        String brand = Build.MODEL;
        // Gives a string such as "Android 9" built from the release string.
        String os = "Android " + Build.VERSION.RELEASE;

        // The reply goes to DeviceInfoListener, which continues the chain with fetchUser.
        Api.getInstance().sendDeviceData(model, brand, os, new DeviceInfoListener(this));
    }

    final void fetchUser() {
        Api.getInstance().getUser("me", new UserFetchListener(this));
    }

    private void onFacebookLogin(final AccessToken token) {
        loading = true;

        supportInvalidateOptionsMenu();

        showLoadingDialog();

        // Send register event
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.send(MapBuilder
                .createEvent("ui_action", "button_press", "registration_facebook", null)
                .build()
        );

        // The Graph request uses the SDK's current token, while the passed token is kept for the
        // registration call made after the profile arrives.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new FacebookMeCallback(this, token));
        request.executeAsync();
    }

    public static class CountryFieldClickListener
        implements android.view.View.OnClickListener
    {

        public void onClick(View view)
        {
            activity.showCountryDialog();
        }

        final RegisterActivity activity;

        CountryFieldClickListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }
    }

    static class ActivationListener
        implements RequestListener
    {

        ActivationListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        /**
         * A non-null token is stored and the chain continues; a null token is treated like a
         * failure and shows the same code message.
         */
        public void handleActivated(String token)
        {
            if (!activity.isFinishing())
            {
                if (token != null)
                {
                    TerenApp.getApp().setToken(token);
                    activity.sendDeviceInfo();
                } else
                {
                    activity.loading = false;
                    activity.supportInvalidateOptionsMenu();
                    activity.dismissLoadingDialog();
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.code_msg), Toast.LENGTH_LONG).show();
                }
            }
        }

        public void onRequestFailure(TerenError terenerror)
        {
            if (!activity.isFinishing())
            {
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.code_msg), Toast.LENGTH_LONG).show();
            }
        }

        public void onRequestSuccess(Object result)
        {
            handleActivated((String)result);
        }

        final RegisterActivity activity;
    }

    static class FacebookRegistrationListener
        implements RequestListener
    {

        FacebookRegistrationListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void handleFacebookToken(String token)
        {
            if (!activity.isFinishing())
            {
                if (token != null)
                {
                    TerenApp.getApp().setToken(token);
                    // Unlike the phone path, the Facebook token is also saved in preferences under
                    // "access_token"; commit writes it synchronously.
                    SharedPreferences.Editor editor = activity.preferences.edit();
                    editor.putString("access_token", token);
                    editor.commit();
                    activity.sendDeviceInfo();
                } else
                {
                    activity.loading = false;
                    activity.supportInvalidateOptionsMenu();
                    activity.dismissLoadingDialog();
                }
            }
        }

        public void onRequestFailure(TerenError terenerror)
        {
            if (!activity.isFinishing())
            {
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
            }
        }

        public void onRequestSuccess(Object result)
        {
            handleFacebookToken((String)result);
        }

        final RegisterActivity activity;
    }

    static class ProfileUpdateListener
        implements RequestListener
    {

        ProfileUpdateListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        /**
         * A null user ends the chain with an error; otherwise the user is cached before engagement
         * starts.
         */
        public void handleProfile(User user)
        {
            if (!activity.isFinishing())
            {
                if (user != null)
                {
                    TerenApp.getApp().setUser(user);
                    Api.getInstance().startEngagement(new EngagementListener(this));
                } else
                {
                    activity.loading = false;
                    activity.supportInvalidateOptionsMenu();
                    activity.dismissLoadingDialog();
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

        public void onRequestFailure(TerenError terenerror)
        {
            if (!activity.isFinishing())
            {
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show();
            }
        }

        public void onRequestSuccess(Object result)
        {
            handleProfile((User)result);
        }

        final RegisterActivity activity;

        /**
         * Reaches the activity through the ProfileUpdateListener that created it.
         */
        static class EngagementListener
            implements RequestListener
        {

            EngagementListener(ProfileUpdateListener listener)
            {
                profileListener = listener;
            }

            public void handleEngagement(Integer integer)
            {
                if (!profileListener.activity.isFinishing())
                {
                    profileListener.activity.loading = false;
                    profileListener.activity.supportInvalidateOptionsMenu();
                    profileListener.activity.dismissLoadingDialog();
                    profileListener.activity.openUpdateName();
                }
            }

            /**
             * Failure is not reported; like success it clears the loading state and opens the name
             * screen.
             */
            public void onRequestFailure(TerenError terenerror)
            {
                if (!profileListener.activity.isFinishing())
                {
                    profileListener.activity.loading = false;
                    profileListener.activity.supportInvalidateOptionsMenu();
                    profileListener.activity.dismissLoadingDialog();
                    profileListener.activity.openUpdateName();
                }
            }

            public void onRequestSuccess(Object result)
            {
                handleEngagement((Integer)result);
            }

            final ProfileUpdateListener profileListener;
        }
    }

    static class DeviceInfoListener
        implements RequestListener
    {

        DeviceInfoListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void handleDeviceSent(Integer integer)
        {
            if (!activity.isFinishing())
            {
                // The device-data reply value is not used; success moves on to fetching the user.
                activity.fetchUser();
            }
        }

        public void onRequestFailure(TerenError terenerror)
        {
            if (!activity.isFinishing())
            {
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show();
            }
        }

        public void onRequestSuccess(Object result)
        {
            handleDeviceSent((Integer)result);
        }

        final RegisterActivity activity;
    }

    static class UserFetchListener
        implements RequestListener
    {

        UserFetchListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void handleMe(User user)
        {
            if (!activity.isFinishing())
            {
                if (user != null)
                {
                    if (user.email != null && activity.email != null && user.email.equalsIgnoreCase(activity.email) || activity.email == null)
                    {
                        activity.loading = false;
                        activity.supportInvalidateOptionsMenu();
                        activity.dismissLoadingDialog();
                        TerenApp.getApp().setUser(user);
                        activity.openUpdateName();
                    } else
                    if (activity.email != null)
                    {
                        // The Facebook email replaces the server value before the profile update
                        // is sent.
                        user.email = activity.email;
                        RegisterActivity.updateProfileOf(activity, user);
                    }
                } else
                {
                    activity.loading = false;
                    activity.supportInvalidateOptionsMenu();
                    activity.dismissLoadingDialog();
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

        public void onRequestFailure(TerenError terenerror)
        {
            if (!activity.isFinishing())
            {
                activity.loading = false;
                activity.supportInvalidateOptionsMenu();
                activity.dismissLoadingDialog();
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show();
            }
        }

        public void onRequestSuccess(Object result)
        {
            handleMe((User)result);
        }

        final RegisterActivity activity;
    }

    static class FacebookMeCallback
        implements GraphRequest.GraphJSONObjectCallback
    {

        FacebookMeCallback(RegisterActivity registeractivity, AccessToken accesstoken)
        {
            activity = registeractivity;
            token = accesstoken;
        }

        public void onCompleted(JSONObject jsonobject, GraphResponse graphresponse)
        {
            try
            {
                // If the field is absent, getString throws, the exception is printed, email keeps
                // its old value, and registration still goes ahead.
                activity.email = jsonobject.getString("email");
            }
            catch (JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            RegisterActivity.registerWithFacebook(activity, token.getToken(), token.getUserId());
        }

        final RegisterActivity activity;
        final AccessToken token;
    }

    static class MsisdnEditorActionListener
        implements android.widget.TextView.OnEditorActionListener
    {

        MsisdnEditorActionListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        /**
         * Only the keyboard Done action submits; other editor actions are ignored.
         */
        public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
        {
            // Returning false lets the default handling run as well.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                activity.submitMsisdn();
            }
            return false;
        }

        final RegisterActivity activity;
    }

    static class NextButtonClickListener
        implements android.view.View.OnClickListener
    {

        NextButtonClickListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void onClick(View view)
        {
            activity.submitMsisdn();
        }

        final RegisterActivity activity;
    }

    static class ActivationCodeEditorActionListener
        implements android.widget.TextView.OnEditorActionListener
    {

        ActivationCodeEditorActionListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
        {
            // Returning false lets the default handling run as well.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                activity.submitActivationCode();
            }
            return false;
        }

        final RegisterActivity activity;
    }

    static class ActivateButtonClickListener
        implements android.view.View.OnClickListener
    {

        ActivateButtonClickListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void onClick(View view)
        {
            activity.submitActivationCode();
        }

        final RegisterActivity activity;
    }

    static class FacebookLoginCallback
        implements FacebookCallback
    {

        FacebookLoginCallback(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void handleLoginResult(LoginResult loginresult)
        {
            // A missing result or access token gives an error toast and no login request.
            if (loginresult == null || loginresult.getAccessToken() == null)
            {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show();
            } else
            {
                RegisterActivity.loginWithFacebook(activity, loginresult.getAccessToken());
            }
        }

        /**
         * Cancelling the Facebook dialog leaves the screen unchanged without a message.
         */
        public void onCancel()
        {
        }

        public void onError(FacebookException facebookexception)
        {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show();
        }

        public void onSuccess(Object result)
        {
            handleLoginResult((LoginResult)result);
        }

        final RegisterActivity activity;
    }

    static class UserCountryListener
        implements RequestListener
    {

        UserCountryListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void handleCountry(Country country)
        {
            // A null country is ignored without a message, leaving the fields empty until the user
            // picks one.
            if (!activity.isFinishing() && country != null)
            {
                activity.country = country;
                // Cached in the app so a later onCreate can apply it without another request.
                TerenApp.getApp().setUserCountry(activity.country);
                activity.setCountry(activity.country);
            }
        }

        public void onRequestFailure(TerenError terenerror)
        {
            if (!activity.isFinishing())
            {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
            }
        }

        public void onRequestSuccess(Object result)
        {
            handleCountry((Country)result);
        }

        final RegisterActivity activity;
    }

    static class MsisdnConfirmListener
        implements ConfirmDialogFragment.ConfirmDialogListener
    {

        MsisdnConfirmListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void onCancel()
        {
        }

        /**
         * Confirming runs buildFullNumber, which goes on to send the registration; cancelling does
         * nothing, so the user can keep editing.
         */
        public void onConfirm()
        {
            activity.buildFullNumber();
        }

        final RegisterActivity activity;
    }

    static class RegistrationListener
        implements RequestListener
    {

        RegistrationListener(RegisterActivity registeractivity)
        {
            activity = registeractivity;
        }

        public void handleRegistered(String requestId)
        {
            if (!activity.isFinishing())
            {
                activity.dismissLoadingDialog();
                // Keeps the value returned by registerUser on the activity.
                activity.requestId = requestId;
                RegisterActivity.applyActivationMode(activity, true);
            }
        }

        public void onRequestFailure(TerenError terenerror)
        {
            if (!activity.isFinishing())
            {
                activity.dismissLoadingDialog();
                // Failure keeps the registration form visible so the user can correct the number
                // and retry.
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.failed_to_register_msg), Toast.LENGTH_LONG).show();
            }
        }

        public void onRequestSuccess(Object result)
        {
            handleRegistered((String)result);
        }

        final RegisterActivity activity;
    }
}
