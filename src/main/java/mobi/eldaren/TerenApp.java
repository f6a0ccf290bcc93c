/*
 * Application subclass that starts the Api and the Facebook SDK, then acts as the process-wide
 * holder of session state. Tokens, the current user and joker stats are cached in fields and
 * backed by the default SharedPreferences. Getters load from prefs when the field is empty, and
 * setters write both the field and prefs with a synchronous commit. Other classes, such as
 * GCMIntentService, reach this state through getApp, which returns the instance set in onCreate.
 * The class also reads phone contacts, normalizes numbers for three calling codes and checks the
 * SIM operator.
 */
package mobi.eldaren;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.models.Country;
import mobi.eldaren.models.JokerStats;
import mobi.eldaren.models.PhonebookContactBasic;
import mobi.eldaren.models.PhonebookContactRequestModel;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.util.NetworkHelper;

public class TerenApp extends Application {

    /**
     * Set in onCreate; getApp and getAppContext return null until it runs.
     */
    private static TerenApp instance;
    private static Context appContext;

    private TelephonyManager telephonyManager;

    private SharedPreferences prefs;
    private String token = null;
    private String appToken = null;
    private User user;
    private JokerStats jokerStats;
    private boolean initialized = false;
    private String currentRegistrationMsisdn;
    private Country userCountry;
    private List<Post> postContext;
    public boolean dmInProgress;
    public boolean matchPlaying;

    String[] serbianMobilePrefixes = {"38160", "38161", "38162", "38163", "38169"};
    String[] bosnianMobilePrefixes = {"38761", "38762", "38763"};
    String[] montenegroMobilePrefixes = {"38267", "38269"};

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getApp works for the rest of onCreate and everything after it.
        instance = this;

        Api.getInstance().init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        postContext = new ArrayList<Post>();

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        initDefaults();

    }

    private void initDefaults() {

    }


    public static TerenApp getApp() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getToken() {
        // An empty string counts as missing, so prefs are read again on each call until a
        // non-empty token is set.
        if (TextUtils.isEmpty(token))
            token = prefs.getString(PrefsKey.TOKEN, null);

        return token;
    }

    public void setToken(String token) {
        this.token = token;
        Editor editor = prefs.edit();
        editor.putString(PrefsKey.TOKEN, token);
        editor.commit();
    }

    public void removeToken() {
        this.token = null;
        Editor editor = prefs.edit();
        editor.remove(PrefsKey.TOKEN);
        editor.commit();
    }

    public String getAppToken() {
        // Only null triggers a reload here, so an empty string is cached as it is.
        if (appToken == null)
            appToken = prefs.getString(PrefsKey.APP_TOKEN, null);

        return appToken;
    }

    public void setAppToken(String appToken) {
        // Passing null is allowed, because SharedPreferences treats putting a null string as
        // removing the key.
        this.appToken = appToken;
        Editor editor = prefs.edit();
        editor.putString(PrefsKey.APP_TOKEN, appToken);
        editor.commit();
    }

    public boolean isRegistrationCompleted() {
        // Loads the user lazily through getCurrentUser; a stored user whose role is ANONYMOUS, in
        // any letter case, counts as not registered.
        return getCurrentUser() != null && !getCurrentUser().role.equalsIgnoreCase(Const.ROLE_ANONYMOUS);
    }

    public boolean isInit() {
        return initialized;
    }

    public void setInit(boolean init) {
        this.initialized = init;
    }

    public User getCurrentUser() {
        if (user == null) {
            String save = prefs.getString(PrefsKey.USER, null);
            // A missing or empty entry leaves user null. A JSON error is printed and also leaves
            // it null, so the next call parses again.
            if (!TextUtils.isEmpty(save))
                try {
                    user = new Gson().fromJson(save, User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return user;
    }

    /**
     * Null means logout. The joker stats are removed, both stored and cached, so the next user
     * does not see them.
     */
    public void setUser(User user) {
        this.user = user;

        // For a non-null user only the USER key is written; joker stats and the other settings
        // stay as they are.
        if (this.user != null)
            try {
                String save = new Gson().toJson(this.user);
                Editor editor = prefs.edit();
                editor.putString(PrefsKey.USER, save);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            Editor editor = prefs.edit();

            editor.remove(PrefsKey.USER);
            editor.remove(PrefsKey.JOKER_STATS);
            jokerStats = null;
            // Removing SOUND and VIBRATION brings back the defaults their readers use, which is
            // true for SOUND in GCMIntentService.
            editor.remove(PrefsKey.SOUND);
            editor.remove(PrefsKey.VIBRATION);

            editor.commit();
            // Runs after the commit above, as a second commit that sets the phonebook flag to
            // false.
            setUploadPhonebook(false);
        }

    }

    public JokerStats getJokerStats() {
        if (jokerStats == null) {
            String save = prefs.getString(PrefsKey.JOKER_STATS, null);
            if (!TextUtils.isEmpty(save))
                try {
                    jokerStats = new Gson().fromJson(save, JokerStats.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return jokerStats;
    }

    public void setJokerStats(JokerStats jokerStats) {
        // Field and prefs are updated together, so getJokerStats returns this value without
        // reloading.
        this.jokerStats = jokerStats;
        try {
            String save = new Gson().toJson(jokerStats);
            Editor editor = prefs.edit();
            editor.putString(PrefsKey.JOKER_STATS, save);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String checkMSISDN(String msisdn, String callingCode) {
        // Drops one leading 0, and only for calling codes 381, 387 and 382. For example,
        // "0641234567" with "381" gives "641234567"; other codes, or numbers without a leading 0,
        // come back unchanged.
        if (("381".equals(callingCode) || "387".equals(callingCode) || "382".equals(callingCode)) && (msisdn.startsWith("0"))) {
            return msisdn.substring(1);
        }
        return msisdn;
    }

    public String getCurrentRegistrationMSISDN() {
        return currentRegistrationMsisdn;
    }

    public void setCurrentRegistrationMSISDN(String msisdn) {
        this.currentRegistrationMsisdn = msisdn;
    }

    public String getUIID() {
        // Returns the device's Settings.Secure ANDROID_ID.
        return Secure.getString(getContentResolver(), Secure.ANDROID_ID);
    }

    public String getHNI() {
        return NetworkHelper.getCarrer(appContext);
    }

    public Country getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(Country userCountry) {
        this.userCountry = userCountry;
    }


    public PhonebookContactRequestModel getContactList() {
        PhonebookContactRequestModel contactList = new PhonebookContactRequestModel();
        ContentResolver cr = getContentResolver();
        // Each row is one phone number, so a contact with two numbers yields two entries.
        // contactId holds the row's _ID, the same id that getPhonebookContact queries with.
        Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, null);

        while (cur.moveToNext()) {
            PhonebookContactBasic phonebookContactBasic = new PhonebookContactBasic();
            phonebookContactBasic.name = (cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
            phonebookContactBasic.msisdn = (cur.getString(cur.getColumnIndex(Phone.NUMBER)));
            phonebookContactBasic.contactId = (cur.getInt(cur.getColumnIndex(Phone._ID)));
            contactList.add(phonebookContactBasic);
        }
        cur.close();

        return contactList;
    }

    public PhonebookContactBasic getPhonebookContact(String id) {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(Phone.CONTENT_URI, null, Phone._ID + " = ?", new String[]{id}, null);
        cur.moveToFirst();
        PhonebookContactBasic phonebookContactBasic = new PhonebookContactBasic();
        phonebookContactBasic.name = (cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
        phonebookContactBasic.msisdn = (cur.getString(cur.getColumnIndex(Phone.NUMBER)));
        phonebookContactBasic.contactId = (cur.getInt(cur.getColumnIndex(Phone._ID)));

        cur.close();
        return phonebookContactBasic;
    }

    public boolean getUploadPhonebook() {
        return prefs.getBoolean(PrefsKey.UPLOAD_PHONEBOOK, false);
    }

    public void setUploadPhonebook(boolean upload) {
        Editor editor = prefs.edit();
        editor.putBoolean(PrefsKey.UPLOAD_PHONEBOOK, upload);
        editor.commit();
    }

    public List<Post> getPostContext() {
        // The same list instance is returned on every call, so changes one caller makes are seen
        // by all others.
        return postContext;
    }

    public boolean isMtsUser() {
        // getSimOperator gives the SIM's MCC and MNC as one string, and only an exact match with
        // TELEKOM_CODE returns true.
        String simOperatorCode = telephonyManager.getSimOperator();
        return Const.TELEKOM_CODE.equals(simOperatorCode);
    }
}
