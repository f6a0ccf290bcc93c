/*
 * Adds HTTP header names, the API version and server endpoints to BaseConst; as a subclass it also
 * exposes every BaseConst field as Const.X.
 */
package mobi.eldaren;

public class Const extends BaseConst {

    public static final String HEADER_SESSION_ID = "session-id";
    public static final String HEADER_API_VERSION = "api-version";
    public static final String CURR_API_VERSION = "1";

    public static final String BASE_URL = "https://api.quizgame.example/";

    public static final String SOCKET_URL = "https://quizgame.example/servers";
    public static final String ABOUT_URL = "http://info.quizgame.example/about";

}
