/*
 * Holds the app-wide constants: log tags and debug switches, the version number, local broadcast
 * action strings, server-side role, event-state and push-message type names, and integer position
 * and list-action codes. Const extends this class, so each value can be reached as BaseConst.X or
 * as Const.X.
 */
package mobi.eldaren;

public class BaseConst {

    public static final String TAG = "Teren";
    public static final String SOCKET_TAG = "Teren Socket";
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_VERSION = false;
    public static final boolean SOCKET_DEBUG = false;
    public static final boolean CRASH = true;
    public static final String BUID_VERSION = "1.71";
    /**
     * Parsed once, when the class loads, from BUID_VERSION, so "1.71" becomes 1.71. The string
     * must stay a valid decimal, or class initialization fails with NumberFormatException.
     */
    public static final double APP_VERSION = Double.parseDouble(BUID_VERSION);
    public static final String PACKAGE_NAME = "mobi.eldaren";

    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=mobi.eldaren";
    /**
     * Compared for equality with the SIM operator code in TerenApp.isMtsUser.
     */
    public static final String TELEKOM_CODE = "22003";

    public static final String AVATAR_PUBLISH_KEY = "mobi.eldaren.avatarPublished";
    /**
     * Holds the same string as POST_PUBLISH_KEY, so a receiver registered for one of the two
     * actions also gets broadcasts sent with the other.
     */
    public static final String COVER_PUBLISH_KEY = "mobi.eldaren.postPublished";
    public static final String USER_CHANGED = "mobi.eldaren.userChanged";
    public static final String EVENT_PROFILE_UPDATED = "mobi.eldaren.profile_updated";
    public static final String POST_PUBLISH_KEY = "mobi.eldaren.postPublished";
    public static final String POST_PUBLISH_FAILED_KEY = "mobi.eldaren.postPublishedFailed";
    public static final String POST_BROADCAST_KEY = "mobi.eldaren.postBroadcast";
    public static final String POST_DELETE_KEY = "mobi.eldaren.postDeleted";

    /**
     * Action strings for the LocalBroadcastManager intents that GCMIntentService sends.
     * WINNER_RECEIVER carries an event_id extra and JOKER_RECEIVER carries none. The chat room,
     * event start and direct message actions carry target, message and service extras.
     */
    public static final String CHAT_ROOM_RECEIVER = "mobi.eldaren.private_room";
    public static final String EVENT_START_RECEIVER = "mobi.eldaren.event_start";
    public static final String DM_RECEIVER = "mobi.eldaren.direct_message";
    public static final String WINNER_RECEIVER = "mobi.eldaren.winner";
    public static final String JOKER_RECEIVER = "mobi.eldaren.joker_received";
    public static final String JOKER_USED_RECEIVER = "mobi.eldaren.joker_used";

    public static final int COMMENTS_COUNT = 20;

    public static final String ROLE_ADMIN = "ADMIN";
    public static final String ROLE_SUPERADMIN = "SUPERADMIN";
    public static final String ROLE_USER = "USER";
    /**
     * TerenApp.isRegistrationCompleted treats a user whose role equals this value, ignoring case,
     * as not registered.
     */
    public static final String ROLE_ANONYMOUS = "ANONYMOUS";
    public static final String EVENT_TYPE_DEFAULT = "DEFAULT";
    public static final String EVENT_TYPE_LONG_TIME = "LONG_TIME";
    public static final String STATE_NEW = "NEW";
    public static final String STATE_CORRECT_ANSWER = "CORRECT_ANSWER";
    public static final String STATE_WRONG_ANSWER = "WRONG_ANSWER";
    public static final String STATE_MISSED = "MISSED";
    public static final String STATE_ANSWERED = "ANSWERED";
    public static final int POSITION_FRIENDS = 0;
    public static final int POSITION_SETTINGS = 1;
    public static final int POSITION_FEEDBACK = 2;
    public static final int POSITION_ABOUT = 3;
    public static final int POSITION_FOLLOW_REQUEST = 4;
    public static final int POSITION_TABELA = 5;
    public static final int POSITION_DM = 6;

    public static final int USER_LIST_ACTION_FOLLOWERS = 1;
    public static final int USER_LIST_ACTION_FOLLOWING = 2;
    public static final int USER_LIST_ACTION_UPPERS = 3;

    public static final String EVENT_FINISHED = "EVENT_FINISHED";
    public static final String EVENT_SCORE_UPDATE = "EVENT_SCORE_UPDATE";
    public static final String CORRECT_ANSWER = "CORRECT_ANSWER";
    public static final String BROADCAST_COMMENT = "BROADCAST_COMMENT";
    public static final String NEW_QUESTION = "NEW_QUESTION";
    public static final String DELETE_PUBLIC_CHAT_MESSAGE = "DELETE_PUBLIC_CHAT_MESSAGE";
    public static final String PRIVATE_MESSAGE = "PRIVATE_MESSAGE";
    public static final String MESSAGE = "MESSAGE";
    public static final String CHAT_ROOM_LEFT = "CHAT_ROOM_LEFT";

    public static final String RANKING_SECTION_FRIENDS = "friends";
    public static final String RANKING_SECTION_ALL = "all";
    public static final String RANKING_SECTION_ME = "me";

    /**
     * Local broadcast actions that GCMIntentService sends after the push registration id is stored
     * or cleared.
     */
    public static final String GCM_REGISTERED = "gcm_registered";
    public static final String GCM_UNREGISTERED = "gcm_unrgistered";

    public static final String COMPETITION_GAMEWEEK = "GAMEWEEK";
    public static final String COMPETITION_TOURNAMENT = "TOURNAMENT";

    public static final String POST_TIMELINE_URL = "posts/timeline";
    public static final String POST_TRENDING_URL = "posts/trending";

    /**
     * Unlike the rest, PTR_SIZE and POST_COUNT are not final, so any code may change them at run
     * time and every later reader sees the new value.
     */
    public static float PTR_SIZE = 0.33f;
    public static int POST_COUNT = 10;

    /**
     * Passed to the GCMBaseIntentService constructor in GCMIntentService as the sender id.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

}
