/*
 * Names the SharedPreferences keys the app reads and writes, mostly through TerenApp;
 * GCMIntentService also reads SOUND directly.
 */
package mobi.eldaren;

import java.util.Arrays;
import java.util.List;

public class PrefsKey {

	public static final String TOKEN = "access_token";
	/**
	 * Holds the push registration id saved by TerenApp.setAppToken, kept apart from the TOKEN
	 * entry.
	 */
	public static final String APP_TOKEN = "APP_TOKEN";
	/**
	 * Stores the current User as Gson JSON; JOKER_STATS stores JokerStats the same way.
	 */
	public static final String USER = "user_session_key";
	public static final String REGISTRATION_COMPLETE = "registration_complete";
	/**
	 * Read with a default of true, so a missing key means sound is on.
	 */
	public static final String SOUND = "sound_on";
	public static final String VIBRATION = "vibration_on";
	public static final String MSISDN = "msisdn";
	public static final String CALLING_CODE = "callingCode";
	public static final String PRVI_PUT = "PRVI_PUT";
	public static final String USER_ID = "user_id";
	public static final String USER_LANG = "user_lang";
	public static final String USER_AVATAR = "user_avatar";
	public static final String USER_NAME = "user_name";
	public static final String UPLOAD_PHONEBOOK = "upload_phonebook_key";
	public static final String JOKER_STATS = "user_jokers";

    public static final String IS_FB_LOGIN = "is_fb_login";
    public static final String FACEBOOK_TOKEN = "facebook_token";
    public static final String TWITER_TOKEN = "twiter_token";
    public static final String TWITER_TOKEN_SECRET = "twiter_token_verifier";
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing items throws
     * UnsupportedOperationException, while setting an element still works.
     */
    public static final List<String> FB_PERMISSIONS = Arrays.asList("publish_actions");

    public static final String SHARE_TEXT = "share_text";
    public static final String ALLWAYS_SHARE = "allwaysshare";

    public static final String FB_SHARE = "fb_share";

}
