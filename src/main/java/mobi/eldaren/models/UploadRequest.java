/*
 * Describes an upload by image path, message and share and notify flags, and uses setAction to
 * pick the endpoint URL that matches the action code.
 */
package mobi.eldaren.models;

public class UploadRequest {
    /**
     * Each endpoint is built once at class load from the eldaren.backend system property plus a
     * fixed path, or from the built-in default base when the property is unset.
     */
    private static final String URL_CPOST = System.getProperty("eldaren.backend", "https://api.service.example/") + "posts/create";
    private static final String URL_CAVATAR = System.getProperty("eldaren.backend", "https://api.service.example/") + "users/update/profilephoto/upload";
    private static final String URL_CCOVER = System.getProperty("eldaren.backend", "https://api.service.example/") + "users/update/coverphoto/upload";

    public static final int ACTION_POST = 1;
    public static final int ACTION_AVATAR = 2;
    public static final int ACTION_COVER = 3;

    public String imgPath;
    public String message;
    public boolean share;
    public boolean notify;
    public int action;
    public String url;

    /**
     * Codes 1 to 3 set url. Any other code stores the action but leaves url as it was, which is
     * null on a fresh instance.
     */
    public void setAction(int action) {
        this.action = action;
        if (action == ACTION_POST) this.url = URL_CPOST;
        else if (action == ACTION_AVATAR) this.url = URL_CAVATAR;
        else if(action == ACTION_COVER) this.url = URL_CCOVER;
    }
}
