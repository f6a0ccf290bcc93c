/*
 * Wraps the app's backend calls in one lazily created singleton that owns a single Volley request
 * queue and an image loader built on that queue. Request methods build a URL from BASE_URL plus a
 * relative path, add query parameters through URLEncodedUtils or a form body map, take headers
 * from one of three static header builders, and enqueue a GsonRequest, StatusRequest,
 * JsonStatusRequest or RelationshipRequest through addRequest. Each success callback passes the
 * result unchanged to the caller's RequestListener, and each Volley error is wrapped in a
 * TerenError before it reaches onRequestFailure. init must run before anything touches the queue.
 * Several loaders tag their requests, and cancel methods rebuild the same tag string and pass it
 * to the queue's cancelAll.
 */
package mobi.eldaren.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.ArchiveList;
import mobi.eldaren.models.BroadcastCommentsList;
import mobi.eldaren.models.ChatMessage;
import mobi.eldaren.models.ChatResponse;
import mobi.eldaren.models.Comment;
import mobi.eldaren.models.CommentsList;
import mobi.eldaren.models.Competition;
import mobi.eldaren.models.CompetitionList;
import mobi.eldaren.models.Country;
import mobi.eldaren.models.CountryList;
import mobi.eldaren.models.DirectConversation;
import mobi.eldaren.models.DirectConversationList;
import mobi.eldaren.models.DirectMessage;
import mobi.eldaren.models.DirectMessageList;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.EventList;
import mobi.eldaren.models.EventQuestionsResponse;
import mobi.eldaren.models.FollowRequestList;
import mobi.eldaren.models.IdList;
import mobi.eldaren.models.NewsList;
import mobi.eldaren.models.PhonebookContactList;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.PostCheckList;
import mobi.eldaren.models.PostList;
import mobi.eldaren.models.ProfileStats;
import mobi.eldaren.models.RankingEntry;
import mobi.eldaren.models.RankinkList;
import mobi.eldaren.models.Relationship;
import mobi.eldaren.models.RelationshipList;
import mobi.eldaren.models.Room;
import mobi.eldaren.models.RoomList;
import mobi.eldaren.models.SocketServersList;
import mobi.eldaren.models.UpList;
import mobi.eldaren.models.UpWishResponse;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.models.UserSettings;
import mobi.eldaren.models.Version;
import mobi.eldaren.util.NetworkHelper;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Suppresses Android lint's DefaultLocale warning, which would otherwise flag the String.format
 * and toLowerCase calls in this class because they use the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class Api {

    /**
     * Sent as the api-version header value by all three header builders, so every request made
     * here carries it.
     */
    public static final String CURR_API_VERSION = "1";

    /**
     * Header name under which getSignedHeaders and getSignedJsonHeaders place the current session
     * token; getUnSignedHeaders leaves it out.
     */
    public static final String HEADER_SESSION_ID = "session-id";

    public static final String HEADER_API_VERSION = "api-version";


    /**
     * Read once when the class loads. If the eldaren.backend system property is set, its value
     * replaces the default here and also becomes the prefix of SOCKET_URL and ABOUT_URL. None of
     * the relative paths below starts with a slash, so any value used here must end with one, or
     * the joined URL loses its separator.
     */
    public static final String BASE_URL = System.getProperty("eldaren.backend", "https://api.backend.example/");

    /**
     * Reads the same system property as BASE_URL but falls back to its own default, then appends
     * servers; getSocketList uses it in place of BASE_URL.
     */
    public static final String SOCKET_URL = System.getProperty("eldaren.backend", "https://backend.example/") + "servers";

    private static final String URL_VERSION = "version/android";

    private static final String URL_LIST_COUNTRIES = "countries";

    private static final String URL_USER_COUNTRY = "countries/user";

    private static final String URL_DEVICE = "devices/user";

    private static final String URL_PREREGISTER = "users/preregister";

    private static final String URL_REG_PHONE = "users/register/msisdn";

    private static final String URL_ACTIVATE_PHONE = "users/register/msisdn/activate";

    private static final String URL_REG_FACEBOOK = "users/register/facebook";

    /**
     * Path templates that hold %s are completed with String.format; a long id prints in decimal,
     * so formatting URL_EVENT with 42 yields play/events/42.
     */
    private static final String URL_USER = "users/%s";

    private static final String URL_UPDATE_USERNAME = "users/update/name";

    private static final String URL_LOGOUT = "users/logout";

    private static final String URL_DEACTIVATE = "users/deactivate";

    private static final String URL_LATEST_EVENT = "play/events/latest";

    private static final String URL_EVENT = "play/events/%s";

    private static final String URL_POST = "posts/%s";

    private static final String URL_UPS_CHECK = "ups/check";

    private static final String URL_UPS = "ups";

    private static final String URL_UPS_ADD = "ups/create";

    private static final String URL_POSTS_CHECK = "posts/check";

    private static final String URL_NEWS = "news";

    /**
     * Serves two purposes: commentsLoad fills it with a post id to list comments, and
     * commentRemove fills it with a comment id to delete one.
     */
    private static final String URL_COMMENTS = "comments/%s";

    private static final String URL_COMMENTS_CREATE = "comments/create";

    private static final String URL_RANKING = "play/rankings";

    /**
     * The event and competition templates are filled only by getUserRanking; the following, all
     * and count variants spell out the same path shapes inline.
     */
    private static final String URL_RANKING_EVENT = "play/events/%s/rankings";

    private static final String URL_RANKING_FOLLOWING = "play/rankings/following";

    private static final String URL_COMPETITION_RANKING = "play/competitions/%s/rankings";

    private static final String URL_RANKINGS_COUNT = "play/rankings/count";

    private static final String URL_FOLLOWING_FILTER = "users/me/following/search";

    private static final String URL_FOLLOWERS_FILTER = "users/me/followers/search";

    private static final String URL_USER_SEARCH = "users/search";

    private static final String URL_PROFILE = "users/update/profile";

    private static final String URL_SETTINGS =  "users/settings";

    private static final String URL_UPDATE_SETTINGS = "users/settings/update";

    private static final String URL_RELATIONSHIP = "users/%s/relationship";

    private static final String URL_MASS_RELATIONSHIP = "users/relationship";

    private static final String URL_FOLLOW = "users/follow";

    private static final String URL_UNFOLLOW = "users/unfollow";

    private static final String URL_FOLLOWERS = "users/%s/followers";

    private static final String URL_FOLLOWING = "users/%s/following";

    private static final String URL_PROFILE_STATS = "users/%s/stats";

    private static final String URL_RECOMMENDED_FOLLOW = "users/suggestions/recommended";

    private static final String URL_PHONEBOOK_FOLLOW = "users/suggestions/phonebook";

    private static final String URL_PHONEBOOK_UPLAOD = "phonebook/upload";

    private static final String URL_QUESTIONS = "play/questions/timeline";

    private static final String URL_ANSWERS = "play/answers";

    private static final String URL_BROADCASTS = "play/broadcast";

    private static final String URL_CHAT_MESSAGES = "chat/messages";

    private static final String URL_CHAT_ROOMS = "chat/rooms";

    /**
     * Keeps its trailing slash, so reportPost requests posts/<token>/offensive/ exactly as
     * written.
     */
    private static final String URL_STATUS_REPROT = "posts/%s/offensive/";

    private static final String URL_FEEDBACK = "feedback";

    private static final String URL_FRIEND_REQUESTS_NUMB = "followrequests/count";

    private static final String URL_FOLLOW_REQUESTS = "followrequests";

    private static final String URL_REQUEST_APPROVE = "followrequests/approve";

    private static final String URL_REQUEST_REJECT = "followrequests/denied";

    private static final String URL_COMMENT_REPORT = "comments/%s/offensive/";

    private static final String URL_ACTIVE_COMPETITIONS = "play/competitions/active";

    private static final String URL_DIRECT_MESSAGES = "direct/messages";

    private static final String URL_CONVERSATIONS = "direct/conversations";

    private static final String URL_BLOCK = "users/block";

    private static final String URL_UNBLOCK = "users/unblock";

    private static final String URL_MUTE = "users/mute";

    private static final String URL_UNMUTE = "users/unmute";

    private static final String URL_MUTUAL_FOLLOWERS = "users/me/followeachother";

    private static final String URL_MUTUAL_FOLLOWERS_SEARCH = "users/me/followeachother/search";

    private static final String URL_ARCHIVE_RANKING = "play/rankings/archive";

    private static final String URL_ENGAGEMNET_APP_RUN = "engagement/actions/apprun";

    /**
     * Public for callers elsewhere; it shares the eldaren.backend override with BASE_URL, so
     * setting the property replaces its default prefix too before about is appended.
     */
    public static final String ABOUT_URL = System.getProperty("eldaren.backend", "http://info.backend.example/") + "about";


    /**
     * Null until init runs. Every request and cancel method goes through it, so calling any of
     * them first throws a NullPointerException.
     */
    private RequestQueue requestQueue;

    /**
     * Built in init on top of requestQueue, so image downloads go through the same queue and
     * network stack as API calls.
     */
    private CacheImageLoader imageLoader;

    /**
     * Created by getInstance; creating it does not set up networking, which only happens in the
     * separate init call.
     */
    private static Api instance;

    /**
     * Must be called with a Context before any request is made. Volley.newRequestQueue starts the
     * queue's dispatcher threads at once. Calling init again builds a fresh queue and image loader
     * and drops the references to the old ones.
     */
    public void init(Context context) {


        // Volley sends every request through this HttpClientStack instead of picking its own
        // stack, so connection settings come from the Apache client that NetworkHelper returns.
        requestQueue = Volley.newRequestQueue(context, new HttpClientStack(NetworkHelper.getThreadSafeClient()));


        // an eighth of the available memory, in kilobytes
        final int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

        // The size passed to MemoryCache is in kilobytes. With a 64 MB heap limit, maxMemory /
        // 1024 is 65536, and an eighth of that gives 8192 KB.
        imageLoader = new CacheImageLoader(requestQueue, new MemoryCache(cacheSizeKb));
    }




    /**
     * Every call after the first returns the same instance; the object has no queue until init has
     * been called on it.
     */
    public static Api getInstance() {
        if (instance == null) {
            instance = new Api();

        }
        return instance;
    }

    /**
     * Exposed so callers can enqueue or cancel their own requests on the shared queue; returns
     * null before init.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public CacheImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Holds only the api-version header and no session-id; getCountries and getUserCountry use it.
     */
    public static Map<String, String> getUnSignedHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_API_VERSION, CURR_API_VERSION);

        return headers;
    }

    /**
     * Reads the token from the application object at the moment a request is built, so a request
     * keeps whatever token was current when it was created. Most request methods in this class use
     * these headers.
     */
    public static Map<String, String> getSignedHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_SESSION_ID, TerenApp.getApp().getToken());
        headers.put(HEADER_API_VERSION, CURR_API_VERSION);

        return headers;
    }

    /**
     * Same as getSignedHeaders plus Content-Type and Accept set to application/json; only
     * uploadPhonebook uses it, because its body is a JSON string rather than a form map.
     */
    public static Map<String, String> getSignedJsonHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_SESSION_ID, TerenApp.getApp().getToken());
        headers.put(HEADER_API_VERSION, CURR_API_VERSION);
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        return headers;
    }

    /**
     * Cancels queued and in-flight requests in bulk. The filter cancels every request that is not
     * a CancelableRequest. A CancelableRequest is cancelled only when its getShouldCancel returns
     * true, so a request opts out of this sweep by being a CancelableRequest that answers false.
     */
    public void cancelAll() {
        requestQueue.cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request request) {
                if (request instanceof CancelableRequest){
                    return ((CancelableRequest)request).getShouldCancel();
                }
                    return true;

            }
        });
    }

    /**
     * The single enqueue point for every request method here, public so other classes can add
     * their own requests to the same queue. Volley's default delivery runs the response and error
     * listeners on the main thread, so the RequestListener callbacks run there as well.
     */
    public <T> void addRequest(Request<T> request) {
        requestQueue.add(request);

    }

    /**
     * Fetches the Android version record with signed headers and passes the parsed Version to the
     * listener.
     */
    public void CheckVersionRequest(final RequestListener<Version> listener) {
        GsonRequest<Version> r = new GsonRequest<Version>(com.android.volley.Request.Method.GET, BASE_URL + URL_VERSION,
                Version.class,
                getSignedHeaders(), new Response.Listener<Version>() {

            @Override
            public void onResponse(Version response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Sent with unsigned headers, so no session-id goes out; the whole CountryList comes back in
     * one response with no paging parameters.
     */
    public void getCountries(final RequestListener<CountryList> listener) {
        GsonRequest<CountryList> r = new GsonRequest<CountryList>(com.android.volley.Request.Method.GET, BASE_URL + URL_LIST_COUNTRIES,
                CountryList.class,
                getUnSignedHeaders(), new Response.Listener<CountryList>() {

            @Override
            public void onResponse(CountryList response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Also unsigned, and it sends no parameters at all, only the api-version header; the listener
     * receives one Country.
     */
    public void getUserCountry(final RequestListener<Country> listener) {
        GsonRequest<Country> r = new GsonRequest<Country>(com.android.volley.Request.Method.GET, BASE_URL + URL_USER_COUNTRY,
                Country.class,
                getUnSignedHeaders(), new Response.Listener<Country>() {

            @Override
            public void onResponse(Country response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Posts the three device strings as a form body to devices/user with the session header; the
     * listener receives the Integer produced by StatusRequest, not a parsed model.
     */
    public void sendDeviceData(String manufacturer, String model, String os,
                               final RequestListener<Integer> listener) {
        Map<String, String> body = new HashMap<String, String>();

        body.put("manufacturer", manufacturer);
        body.put("model", model);
        body.put("os", os);
        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, BASE_URL + URL_DEVICE, body,
                getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });
        addRequest(r);
    }

    /**
     * The os field is always android and the language field is a fixed literal; countryCode,
     * appToken, udid and hni come from the caller. The String result is handed to the listener
     * untouched for the caller to interpret.
     */
    public void preregisterUser(String countryCode, String appToken, String udid, String hni,
                                final RequestListener<String> listener) {

        Map<String, String> body = new HashMap<String, String>();
        body.put("language", "sr");
        body.put("countryCode", countryCode);
        body.put("os", "android");
        body.put("appToken", appToken);
        body.put("udid", udid);
        body.put("hni", hni);

        GsonRequest<String> r = new GsonRequest<String>(com.android.volley.Request.Method.POST, BASE_URL + URL_PREREGISTER, body, String.class,
                getSignedHeaders(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Sends the phone number and country code as form fields. activateUser posts to a sub-path of
     * this endpoint and sends only the activation code, so the number is not repeated there.
     */
    public void registerUser(String msisdn, String countryCode, final RequestListener<String> listener) {


        Map<String, String> body = new HashMap<String, String>();
        body.put("msisdn", msisdn);
        body.put("countryCode", countryCode);
        GsonRequest<String> r = new GsonRequest<String>(com.android.volley.Request.Method.POST, BASE_URL + URL_REG_PHONE, body, String.class,
                getSignedHeaders(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });
        addRequest(r);
    }

    /**
     * The body holds the single activationCode field; the String response reaches the listener as
     * it is.
     */
    public void activateUser(String code, final RequestListener<String> listener) {

        Map<String, String> body = new HashMap<String, String>();
        body.put("activationCode", code);


        GsonRequest<String> r = new GsonRequest<String>(com.android.volley.Request.Method.POST, BASE_URL + URL_ACTIVATE_PHONE, body, String.class,
                getSignedHeaders(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));


            }
        });
        addRequest(r);
    }

    /**
     * A second registration path: it posts the caller's access token and external account id as
     * two form fields and returns the backend's String response.
     */
    public void fbRegisterUser(String token, String facebookId, final RequestListener<String> listener) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("accessToken", token);
        body.put("facebookId", facebookId);


        GsonRequest<String> r = new GsonRequest<String>(com.android.volley.Request.Method.POST, BASE_URL + URL_REG_FACEBOOK, body, String.class,
                getSignedHeaders(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });
        addRequest(r);
    }

    /**
     * userId is inserted into the path by String.format exactly as given, with no URL encoding, so
     * it must already be usable as a path segment.
     */
    public void getUser(String userId, final RequestListener<User> listener) {
        String url = BASE_URL
                + String.format(URL_USER, userId);

        GsonRequest<User> r = new GsonRequest<User>(com.android.volley.Request.Method.GET, url, User.class, getSignedHeaders(),
                new Response.Listener<User>() {

                    @Override
                    public void onResponse(User response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Posts the new display name as one form field and reports only the status Integer, so a
     * caller that needs the updated User has to call getUser.
     */
    public void updateUsername(String name, final RequestListener<Integer> listener) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("name", name);

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, BASE_URL + URL_UPDATE_USERNAME, body, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Passes a null body to sendStatus, so the request carries only the signed headers.
     */
    public void logoutUser(final RequestListener<Integer> listener) {
        sendStatus(BASE_URL + URL_LOGOUT, null, listener);
    }

    /**
     * Routed through sendStatus, the shared helper for POSTs whose only result is a status
     * Integer.
     */
    public void deactivateUser(String reason,
                               final RequestListener<Integer> listener) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("email", reason);
        sendStatus(BASE_URL + URL_DEACTIVATE, body, listener);
    }

    /**
     * Shared POST helper for logoutUser and deactivateUser. It builds a StatusRequest with signed
     * headers and the given body, which is null in the logoutUser case.
     */
    private void sendStatus(String url, Map<String, String> body, final RequestListener<Integer> listener) {
        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, url, body, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));


            }
        });

        addRequest(r);
    }

    /**
     * Fetches the latest events in one request, with no paging or filter parameters.
     */
    public void getLatesEvents(final RequestListener<EventList> listener) {
        GsonRequest<EventList> r = new GsonRequest<EventList>(com.android.volley.Request.Method.GET, BASE_URL + URL_LATEST_EVENT, EventList.class, getSignedHeaders(), new Response.Listener<EventList>() {

            @Override
            public void onResponse(EventList response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * The long id prints in decimal, so an id of 15 requests play/events/15.
     */
    public void getEvent(long id, final RequestListener<Event> listener) {
        String url = BASE_URL
                + String.format(URL_EVENT, id);

        GsonRequest<Event> r = new GsonRequest<Event>(com.android.volley.Request.Method.GET, url, Event.class, getSignedHeaders(),
                new Response.Listener<Event>() {

                    @Override
                    public void onResponse(Event response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Looks up a post by its token string, using the same posts/%s template as getPost and
     * deletePost.
     */
    public void getSinglePost(String postToken, final RequestListener<Post> listener) {
        String url = BASE_URL
                + String.format(URL_POST, postToken);

        GsonRequest<Post> r = new GsonRequest<Post>(com.android.volley.Request.Method.GET, url, Post.class, getSignedHeaders(),
                new Response.Listener<Post>() {

                    @Override
                    public void onResponse(Post response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Shared loader behind getNewPosts, getAllCategoryPosts and getAllPosts. Each of before, after
     * and category is sent only when non-zero, so 0 means "not set". The before value goes out
     * under the query name after, and the after value under since. For example, before 0, after
     * 120 and category 3 give ?since=120&category=3, while all zeros leave the URL with no query.
     */
    private void loadPosts(String url, long before, long after, long category, final RequestListener<PostList> listener) {
        List<NameValuePair> params = new ArrayList<>();

        if (before != 0)
            params.add(new BasicNameValuePair("after", Long.toString(before)));

        if (after != 0)
            params.add(new BasicNameValuePair("since", Long.toString(after)));

        if (category != 0)
            params.add(new BasicNameValuePair("category", Long.toString(category)));

        String query = null;

        if (!params.isEmpty()) {
            // URLEncodedUtils.format joins the pairs with & in the order they were added and
            // encodes names and values as UTF-8.
            query = "?" + URLEncodedUtils.format(params, "UTF-8");
            url += query;
        }

        GsonRequest<PostList> r = new GsonRequest<PostList>(com.android.volley.Request.Method.GET, url, PostList.class, getSignedHeaders(),
                new Response.Listener<PostList>() {

                    @Override
                    public void onResponse(PostList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Passes before as 0, so only the since and category parameters can appear; postsType is a
     * path relative to BASE_URL chosen by the caller.
     */
    public void getNewPosts(String postsType, long after, long category, final RequestListener<PostList> listener) {
        loadPosts(BASE_URL + postsType, 0, after, category, listener);
    }

    /**
     * Same as the overload above with category 0, so no category parameter is sent.
     */
    public void getNewPosts(String postsType, long after, final RequestListener<PostList> listener) {
        loadPosts(BASE_URL + postsType, 0, after, 0, listener);

    }

    /**
     * Passes after as 0, so only the before value (sent under the name after) and the category can
     * appear.
     */
    public void getAllCategoryPosts(String postsType, long before, long category, final RequestListener<PostList> listener) {
        loadPosts(BASE_URL + postsType, before, 0, category, listener);

    }

    /**
     * Version of getAllCategoryPosts without a category; only the before value can be sent.
     */
    public void getAllPosts(String postTypes, long before, final RequestListener<PostList> listener) {
        loadPosts(BASE_URL + postTypes, before, 0, 0, listener);

    }

    /**
     * Each id becomes a repeated posts parameter, so {5, 9} becomes ups/check?posts=5&posts=9; an
     * empty array sends the bare URL with no query.
     */
    public void checkUps(long[] ids, final RequestListener<IdList> listener) {
        String url = BASE_URL + URL_UPS_CHECK;


        List<NameValuePair> params = new ArrayList<>();

        for (long id : ids) {
            params.add(new BasicNameValuePair("posts", Long.toString(id)));
        }


        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<IdList> r = new GsonRequest<IdList>(com.android.volley.Request.Method.GET, url, IdList.class, getSignedHeaders(),
                new Response.Listener<IdList>() {

                    @Override
                    public void onResponse(IdList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * post is always sent and after only when non-zero, so id 7 with after 0 requests ups?post=7,
     * and with after 30 requests ups?post=7&after=30.
     */
    public void getPostUps(long id, long after, final RequestListener<UpList> listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("post", Long.toString(id)));

        if (after != 0)
            params.add(new BasicNameValuePair("after", Long.toString(after)));


        String query = URLEncodedUtils.format(params, "UTF-8");

        String url = BASE_URL + URL_UPS
                + "?" + query;

        GsonRequest<UpList> r = new GsonRequest<UpList>(com.android.volley.Request.Method.GET, url, UpList.class, getSignedHeaders(),
                new Response.Listener<UpList>() {

                    @Override
                    public void onResponse(UpList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Creates an up through a form body and returns the backend's UpWishResponse, whereas upRemove
     * yields only a status code.
     */
    public void upPost(long id, final RequestListener<UpWishResponse> listener) {

        Map<String, String> body = new HashMap<String, String>();
        body.put("post", Long.toString(id));

        GsonRequest<UpWishResponse> r = new GsonRequest<UpWishResponse>(com.android.volley.Request.Method.POST, BASE_URL + URL_UPS_ADD, body, UpWishResponse.class, getSignedHeaders(),
                new Response.Listener<UpWishResponse>() {

                    @Override
                    public void onResponse(UpWishResponse response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Removal sends DELETE to the ups collection with the post id in the query string instead of a
     * body, for example ups?post=7.
     */
    public void upRemove(long id, final RequestListener<Integer> listener) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("post", Long.toString(id)));

        String query = URLEncodedUtils.format(params, "UTF-8");

        String url = BASE_URL + URL_UPS
                + "?" + query;
        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.DELETE, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Fetches one post through the posts/%s template shared with getSinglePost and deletePost; id
     * is inserted into the path unencoded.
     */
    public void getPost(String id, final RequestListener<Post> listener) {
        String url = BASE_URL
                + String.format(URL_POST, id);


        GsonRequest<Post> r = new GsonRequest<Post>(com.android.volley.Request.Method.GET, url, Post.class, getSignedHeaders(),
                new Response.Listener<Post>() {

                    @Override
                    public void onResponse(Post response) {
                        listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    // check if new posts
    public void checkPosts(long[] ids, final RequestListener<PostCheckList> listener) {

        // Builds the same query shape as checkUps: each id becomes a repeated posts parameter, and
        // an empty array leaves the query off. The loop variable is a boxed Long, so each element
        // is boxed and then unboxed again by Long.toString.
        String url = BASE_URL + URL_POSTS_CHECK;


        List<NameValuePair> params = new ArrayList<>();

        for (Long id : ids) {
            params.add(new BasicNameValuePair("posts", Long.toString(id)));
        }


        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<PostCheckList> r = new GsonRequest<PostCheckList>(com.android.volley.Request.Method.GET, url, PostCheckList.class, getSignedHeaders(),
                new Response.Listener<PostCheckList>() {

                    @Override
                    public void onResponse(PostCheckList response) {
                        listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }


    // delete post
    public void deletePost(Post post, final RequestListener<Integer> listener) {

        // post must be non-null. Only its token is used, placed in the posts/%s path, and the
        // request is a DELETE with no body.
        String url = BASE_URL
                + String.format(URL_POST, post.token);

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.DELETE, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }

        });

        addRequest(r);

    }

    //report post
    public void reportPost(Post post, final RequestListener<Integer> listener) {
        // POSTs with no body to the offensive sub-path built from the post's token, so the report
        // carries no reason text.
        String url = BASE_URL
                + String.format(URL_STATUS_REPROT, post.token);

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }

        });

        addRequest(r);
    }


    /**
     * Fetches the news list with signed headers; newsRemove uses the same path with DELETE.
     */
    public void loadNews(final RequestListener<NewsList> listener) {

        GsonRequest<NewsList> r = new GsonRequest<NewsList>(com.android.volley.Request.Method.GET, BASE_URL + URL_NEWS, NewsList.class, getSignedHeaders(),
                new Response.Listener<NewsList>() {

                    @Override
                    public void onResponse(NewsList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Sends DELETE to the news path itself with no id or query, so the client selects no
     * individual items.
     */
    public void newsRemove(final RequestListener<Integer> listener) {

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.DELETE, BASE_URL + URL_NEWS, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Lists the comments of post id through comments/%s. after is sent only when positive, so both
     * 0 and negative values fetch with no cursor; id 12 with after 300 requests
     * comments/12?after=300.
     */
    public void commentsLoad(long id, long after, final RequestListener<CommentsList> listener) {
        String url = BASE_URL
                + String.format(URL_COMMENTS, id);

        List<NameValuePair> params = new ArrayList<>();

        if (after > 0) {
            params.add(new BasicNameValuePair("after", Long.toString(after)));

        }

        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<CommentsList> r = new GsonRequest<CommentsList>(com.android.volley.Request.Method.GET, url, CommentsList.class, getSignedHeaders(),
                new Response.Listener<CommentsList>() {

                    @Override
                    public void onResponse(CommentsList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * comment must be non-null because trim is called on it. Leading and trailing whitespace is
     * removed before sending, and a comment of only spaces goes out as an empty text field.
     */
    public void commentsSend(long id, String comment,
                             final RequestListener<Comment> listener) {

        Map<String, String> body = new HashMap<String, String>();
        body.put("post", Long.toString(id));
        body.put("text", comment.trim());

        GsonRequest<Comment> r = new GsonRequest<Comment>(com.android.volley.Request.Method.POST, BASE_URL + URL_COMMENTS_CREATE, body, Comment.class, getSignedHeaders(),
                new Response.Listener<Comment>() {

                    @Override
                    public void onResponse(Comment response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Fills the comments/%s template with a comment id instead of a post id and adds the owning
     * post as a query parameter; comment 55 on post 12 sends DELETE comments/55?post=12.
     */
    public void commentRemove(long commentId, long postId, final RequestListener<Integer> listener) {

        String url = BASE_URL
                + String.format(URL_COMMENTS, commentId);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("post", Long.toString(postId)));

        String query = URLEncodedUtils.format(params, "UTF-8");
        url += "?" + query;

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.DELETE, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }

        });

        addRequest(r);

    }


    /**
     * Same pattern as reportPost but keyed by the numeric comment id; it POSTs with no body to
     * comments/<id>/offensive/.
     */
    public void reportComment(long commentId, final RequestListener<Integer> listener) {
        String url = BASE_URL
                + String.format(URL_COMMENT_REPORT, commentId);

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }

        });

        addRequest(r);

    }

    /**
     * The lowest-level ranking fetch. event is a path relative to BASE_URL, not an id, and user is
     * added as a query parameter only when non-null. The tag is set before the request is
     * enqueued, so it is present from the start.
     */
    public void getUserRanking(String event, String user, final RequestListener<RankingEntry> listener, String tag) {
        String url = BASE_URL + event;

        List<NameValuePair> params = new ArrayList<>();

        if (user != null)
            params.add(new BasicNameValuePair("user", user));

        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<RankingEntry> r = new GsonRequest<RankingEntry>(com.android.volley.Request.Method.GET, url, RankingEntry.class, getSignedHeaders(),
                new Response.Listener<RankingEntry>() {

                    @Override
                    public void onResponse(RankingEntry response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });
        r.setTag(tag);

        addRequest(r);

    }


    /**
     * Global ranking for one user; the tag play_rankings_<id> is the same string that
     * cancelGetUserRanking(long) builds.
     */
    public void getUserRanking(long userId, final RequestListener<RankingEntry> listener) {
        getUserRanking(URL_RANKING, Long.toString(userId), listener, "play_rankings_" + userId);
    }

    /**
     * Passes play_rankings_<id> to the queue's cancelAll; this tag format has to stay in step with
     * the one built in getUserRanking(long, listener).
     */
    public void cancelGetUserRanking(long userId) {
        requestQueue.cancelAll("play_rankings_" + userId);
    }

    /**
     * Picks the ranking scope by precedence: global by default, an event when one is given, and a
     * competition with a positive id over both. For event 7, competition 3 and user 42, the path
     * is play/competitions/3/rankings and the tag is play_competitions_3_rankings_42. The relative
     * path is completed by the String overload.
     */
    public void getUserRanking(Event event, Competition competition, long userId, final RequestListener<RankingEntry> listener) {
        String tag = "play_rankings_" + userId;
        String url = URL_RANKING;

        if (event != null) {
            url = String.format(URL_RANKING_EVENT, event.id);
            tag = "play_events_" + event.id + "_rankings_" + userId;
        }

        if (competition != null) {
            // A competition whose id is 0 or less behaves as if none were passed, and any event
            // choice stays in place.
            if (competition.id > 0) {
                url = String.format(URL_COMPETITION_RANKING, competition.id);
                tag = "play_competitions_" + competition.id + "_rankings_" + userId;
            }
        }

        getUserRanking(url, Long.toString(userId), listener, tag);
    }

    /**
     * Repeats the scope precedence of getUserRanking(Event, Competition, ...) to build the tag, so
     * a change to either method has to be made in both.
     */
    public void cancelGetUserRanking(Event event, Competition competition, long userId) {
        String tag = "play_rankings_" + userId;

        if (event != null) {
            tag = "play_events_" + event.id + "_rankings_" + userId;
        }

        if (competition != null) {
            if (competition.id > 0) {
                tag = "play_competitions_" + competition.id + "_rankings_" + userId;
            }
        }

        requestQueue.cancelAll(tag);

    }


    /**
     * Ranking among followed users, with the same precedence as the per-user variant: a
     * competition with a positive id beats an event, which beats the global path. It always
     * requests page 0 through loadRankings.
     */
    public void getFolowingRanking(Event event, Competition competition, final RequestListener<RankinkList> listener) {
        String url = URL_RANKING_FOLLOWING;
        String tag = "play_ranking_following";

        if (event != null) {
            url = "play/events/" + event.id + "/rankings/following";
            tag = "play_events_" + event.id + "_rankings_following";
        }

        if (competition != null) {
            if (competition.id > 0) {
                url = "play/competitions/" + competition.id + "/rankings/following";
                tag = "play_competitions_" + competition.id + "_rankings_following";
            }
        }

        loadRankings(url, 0, listener, tag);

    }

    /**
     * Builds the tag with the same precedence as getFolowingRanking; event 7 alone gives
     * play_events_7_rankings_following.
     */
    public void cancelGetFollowingRanking(Event event, Competition competition) {
        String tag = "play_ranking_following";


        if (event != null) {
            tag = "play_events_" + event.id + "_rankings_following";
        }

        if (competition != null) {
            if (competition.id > 0) {
                tag = "play_competitions_" + competition.id + "_rankings_following";
            }
        }

        requestQueue.cancelAll(tag);
    }


    /**
     * Paged full ranking with the same scope precedence. The page is passed on to loadRankings, so
     * page 2 for competition 3 requests play/competitions/3/rankings?page=2.
     */
    public void getAllRanking(Event event, Competition competition, int page, final RequestListener<RankinkList> listener) {
        String url = URL_RANKING;
        String tag = "play_rankings_all";

        if (event != null) {
            url = "play/events/" + event.id + "/rankings";
            tag = "play_events_" + event.id + "_rankings_all";

        }

        if (competition != null) {
            if (competition.id > 0) {
                url = "play/competitions/" + competition.id + "/rankings";
                tag = "play_competitions_" + competition.id + "_rankings_all";
            }
        }


        loadRankings(url, page, listener, tag);

    }

    /**
     * Builds its tag in step with getAllRanking; with neither scope it is play_rankings_all.
     */
    public void cancelGetAllRanking(Event event, Competition competition) {
        String tag = "play_rankings_all";

        if (event != null) {
            tag = "play_events_" + event.id + "_rankings_all";
        }

        if (competition != null) {
            if (competition.id > 0) {
                tag = "play_competitions_" + competition.id + "_rankings_all";
            }
        }

        requestQueue.cancelAll(tag);
    }

    /**
     * Shared by the following and all ranking loaders. The page parameter is always added, so page
     * 0 still produces ?page=0. BASE_URL is prepended here because callers pass relative paths.
     */
    private void loadRankings(String url, int page, final RequestListener<RankinkList> listener, String tag) {

        String query = null;
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("page", Integer.toString(page)));

        if (!params.isEmpty()) {
            query = URLEncodedUtils.format(params, "UTF-8");
            url = BASE_URL + url + "?" + query;
        } else {
            url = BASE_URL + url;
        }

        GsonRequest<RankinkList> r = new GsonRequest<RankinkList>(com.android.volley.Request.Method.GET, url, RankinkList.class, getSignedHeaders(),
                new Response.Listener<RankinkList>() {

                    @Override
                    public void onResponse(RankinkList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });
        r.setTag(tag);

        addRequest(r);

    }

    /**
     * Unlike the other ranking methods, it builds absolute URLs directly and asks GsonRequest for
     * a plain Integer. Precedence matches the others; for event 7 the tag is
     * play_events_7rankings_count, and cancelGetRankingCount builds the identical string.
     */
    public void getRankingCount(Event event, Competition competition, final RequestListener<Integer> listener) {

        String url = BASE_URL + URL_RANKINGS_COUNT;
        String tag = "play_rankings_count";


        if (event != null) {
            url = BASE_URL + "play/events/" + event.id + "/rankings/count";
            tag = "play_events_" + event.id + "rankings_count";

        }

        if (competition != null) {
            if (competition.id > 0) {
                url = BASE_URL + "play/competitions/" + competition.id + "/rankings/count";
                tag = "play_competitions_" + competition.id + "rankings_count";
            }
        }


        GsonRequest<Integer> r = new GsonRequest<Integer>(com.android.volley.Request.Method.GET, url, Integer.class, getSignedHeaders(),
                new Response.Listener<Integer>() {

                    @Override
                    public void onResponse(Integer response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        r.setTag(tag);

        addRequest(r);

    }


    /**
     * Uses the same precedence and the same tag strings as getRankingCount, so any change to their
     * format must be made in both methods.
     */
    public void cancelGetRankingCount(Event event, Competition competition) {
        String tag = "play_rankings_count";

        if (event != null) {
            tag = "play_events_" + event.id + "rankings_count";
        }

        if (competition != null) {
            if (competition.id > 0) {
                tag = "play_competitions_" + competition.id + "rankings_count";
            }
        }


        requestQueue.cancelAll(tag);
    }


    /**
     * Searches through loadUserSearch under the literal tag SEARCH_FILTER_FOLLOWING, which
     * cancelFilterFollowing passes to cancelAll.
     */
    public void getFilterFollowing(String text, final RequestListener<UserList> listener) {
        loadUserSearch(BASE_URL + URL_FOLLOWING_FILTER, text, "SEARCH_FILTER_FOLLOWING", listener);
    }

    public void cancelFilterFollowing() {
        requestQueue.cancelAll("SEARCH_FILTER_FOLLOWING");
    }

    /**
     * Same as getFilterFollowing but for the followers search path, with the literal tag
     * SEARCH_FILTER_FOLLOWERS shared with cancelgetFilterFollowers.
     */
    public void getFilterFollowers(String text, final RequestListener<UserList> listener) {
        loadUserSearch(BASE_URL + URL_FOLLOWERS_FILTER, text, "SEARCH_FILTER_FOLLOWERS", listener);
    }

    public void cancelgetFilterFollowers() {
        requestQueue.cancelAll("SEARCH_FILTER_FOLLOWERS");
    }

    /**
     * Global user search under the literal tag SEARCH_USERS, which cancelSearchUsers uses.
     */
    public void searchUsers(String text, final RequestListener<UserList> listener) {
        loadUserSearch(BASE_URL + URL_USER_SEARCH, text, "SEARCH_USERS", listener);
    }

    public void cancelSearchUsers() {
        requestQueue.cancelAll("SEARCH_USERS");
    }


    /**
     * A null or empty text leaves out the query parameter, so the endpoint is called with no
     * query. Otherwise the text is lower-cased with the default locale and URL-encoded, so Ana
     * becomes ?query=ana.
     */
    private void loadUserSearch(String url, String text, String tag, final RequestListener<UserList> listener) {
        List<NameValuePair> params = new ArrayList<>();

        if (!TextUtils.isEmpty(text))
            params.add(new BasicNameValuePair("query", text.toLowerCase()));


        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<UserList> r = new GsonRequest<UserList>(com.android.volley.Request.Method.GET, url, UserList.class, getSignedHeaders(),
                new Response.Listener<UserList>() {

                    @Override
                    public void onResponse(UserList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });
        r.setTag(tag);

        addRequest(r);
    }

    /**
     * Copies the profile fields from user and passes them, with the given appToken, to the full
     * overload; user must be non-null.
     */
    public void updateProfile(User user, String appToken, final RequestListener<User> listener) {
        updateProfile(user.name, user.email, user.website, user.bio, user.publicProfile, user.language, user.hni, appToken, listener);
    }

    /**
     * Overload without an app token: it passes null, so the appToken field is left out of the
     * body.
     */
    public void updateProfile(String name, String email, String website,
                              String msg, boolean isPublik, String lang, String hni,
                              final RequestListener<User> listener) {

        updateProfile(name, email, website, msg, isPublik, lang, hni, null, listener);
    }

    /**
     * Applies different rules to empty values. name, appToken and hni are left out when null or
     * empty. email, website and bio (filled from msg) are always sent and become empty strings
     * when missing, so a call with no msg sends bio as empty. publicProfile becomes the literal
     * true or false, and the updated User from the response goes to the listener.
     */
    public void updateProfile(String name, String email, String website,
                              String msg, boolean isPublik, String lang, String hni, String appToken,
                              final RequestListener<User> listener) {

        Map<String, String> body = new HashMap<String, String>();
        if (!TextUtils.isEmpty(name))
            body.put("name", name);

        body.put("email", (TextUtils.isEmpty(email) ? "" : email));
        body.put("website", (TextUtils.isEmpty(website) ? "" : website));
        body.put("bio", (TextUtils.isEmpty(msg) ? "" : msg));
        body.put("language", "sr");
        body.put("publicProfile", (isPublik ? "true" : "false"));

        if (!TextUtils.isEmpty(appToken))
            body.put("appToken", appToken);


        if (!TextUtils.isEmpty(hni))
            body.put("hni", hni);


        GsonRequest<User> r = new GsonRequest<User>(com.android.volley.Request.Method.POST, BASE_URL + URL_PROFILE, body, User.class, getSignedHeaders(),
                new Response.Listener<User>() {

                    @Override
                    public void onResponse(User response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    public static void updateProfilePhoto(String base64img,
                                          final RequestListener<String> listener) {
    }


    /**
     * Fetches the UserSettings record that updateUserSettings posts back.
     */
    public void getUserSettings(final RequestListener<UserSettings> listener) {
        GsonRequest<UserSettings> r = new GsonRequest<UserSettings>(com.android.volley.Request.Method.GET, BASE_URL + URL_SETTINGS, UserSettings.class, getSignedHeaders(),
                new Response.Listener<UserSettings>() {

                    @Override
                    public void onResponse(UserSettings response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Every flag is sent on each call as the literal true or false, so there is no way to send
     * only one. Two keys differ from the parameter names: notificationCommentPost goes out as
     * pushNotificationComment and notificationFriendPost as pushNotificationPost. autoFollow keeps
     * its name with no push prefix.
     */
    public void updateUserSettings(boolean notificationUp, boolean notificationCommentPost,
                                   boolean notificationCommentReplay, boolean notificationMentions,
                                   boolean notificationFollow, boolean notificationFriendJoin,
                                   boolean notificationFriendPost, boolean autoFollow,
                                   boolean notificationEventStart,
                                   final RequestListener<UserSettings> listener) {

        Map<String, String> body = new HashMap<>();

        body.put("pushNotificationUp", notificationUp ? "true" : "false");
        body.put("pushNotificationComment", notificationCommentPost ? "true" : "false");
        body.put("pushNotificationCommentReply", notificationCommentReplay ? "true" : "false");
        body.put("pushNotificationMention", notificationMentions ? "true" : "false");
        body.put("pushNotificationFollow", notificationFollow ? "true" : "false");
        body.put("pushNotificationFriendJoin", notificationFriendJoin ? "true" : "false");
        body.put("pushNotificationPost", notificationFriendPost ? "true" : "false");
        body.put("autoFollow", autoFollow ? "true" : "false");
        body.put("pushNotificationEventStart", notificationEventStart ? "true" : "false");

        GsonRequest<UserSettings> r = new GsonRequest<>(com.android.volley.Request.Method.POST, BASE_URL + URL_UPDATE_SETTINGS, body, UserSettings.class, getSignedHeaders(),
                new Response.Listener<UserSettings>() {

                    @Override
                    public void onResponse(UserSettings response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    public static void updateCoverPhoto(String base64img,
                                        final RequestListener<String> listener) {
    }

    /**
     * Fetches the Relationship for one userId, which String.format inserts into
     * users/%s/relationship.
     */
    public void getUserRelationship(String userId, final RequestListener<Relationship> listener) {

        String url = BASE_URL + String.format(URL_RELATIONSHIP, userId);
        GsonRequest<Relationship> r = new GsonRequest<Relationship>(com.android.volley.Request.Method.GET, url, Relationship.class, getSignedHeaders(),
                new Response.Listener<Relationship>() {

                    @Override
                    public void onResponse(Relationship response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Batch form of getUserRelationship. Each id becomes a repeated users parameter, so {3, 8}
     * gives users/relationship?users=3&users=8, and RelationshipRequest turns the response into a
     * RelationshipList. The request carries the literal tag that cancelGetUserRelationship uses.
     */
    public void getUsersRelationship(long[] ids, final RequestListener<RelationshipList> listener) {
        List<NameValuePair> params = new ArrayList<>();

        for (long id : ids) {
            params.add(new BasicNameValuePair("users", Long.toString(id)));
        }

        String query = URLEncodedUtils.format(params, "UTF-8");

        String url = BASE_URL + URL_MASS_RELATIONSHIP
                + "?" + query;

        RelationshipRequest r = new RelationshipRequest(com.android.volley.Request.Method.GET, url, getSignedHeaders(), new Response.Listener<RelationshipList>() {

            @Override
            public void onResponse(RelationshipList response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        r.setTag("users/relationship/");
        addRequest(r);
    }

    public void cancelGetUserRelationship() {
        requestQueue.cancelAll("users/relationship/");
    }

    /**
     * followUser and unfollowUser differ only in the endpoint; both post the userId string through
     * sendFollowAction.
     */
    public void followUser(String userId, final RequestListener<Integer> listener) {
        sendFollowAction(BASE_URL + URL_FOLLOW, userId, listener);

    }

    public void unfollowUser(String userId, final RequestListener<Integer> listener) {
        sendFollowAction(BASE_URL + URL_UNFOLLOW, userId, listener);
    }

    /**
     * Shared by follow and unfollow. Here userId is a String, while the moderation and
     * follow-request helpers take a long and convert it.
     */
    private void sendFollowAction(String url, String userId, final RequestListener<Integer> listener) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("userId", userId);

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, url, body, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }

        });

        addRequest(r);
    }

    /**
     * Pages through a user's followers; the tag users/<id>/followers includes the user id, so
     * requests for different users carry different tags.
     */
    public void getFollowers(String userId, int page, final RequestListener<UserList> listener) {
        loadUsers(BASE_URL + String.format(URL_FOLLOWERS, userId), page, listener, "users/" + userId + "/followers");

    }

    /**
     * Following counterpart of getFollowers, tagged users/<id>/following.
     */
    public void getFollowing(String userId, int page, final RequestListener<UserList> listener) {
        loadUsers(BASE_URL + String.format(URL_FOLLOWING, userId), page, listener, "users/" + userId + "/following");
    }

    /**
     * Shared paged loader: page is always added, even when it is 0, so the recommended path
     * becomes ?page=0. The caller's tag is set before the request is enqueued.
     */
    private void loadUsers(String url, int page, final RequestListener<UserList> listener, String tag) {

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("page", Integer.toString(page)));

        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<UserList> r = new GsonRequest<UserList>(com.android.volley.Request.Method.GET, url, UserList.class, getSignedHeaders(),
                new Response.Listener<UserList>() {

                    @Override
                    public void onResponse(UserList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });
        r.setTag(tag);

        addRequest(r);
    }


    /**
     * Fetches a single ProfileStats for a user id string, formatted into users/%s/stats; the
     * request carries no tag.
     */
    public void getUserStats(String userId, final RequestListener<ProfileStats> listener) {

        String url = BASE_URL + String.format(URL_PROFILE_STATS, userId);
        GsonRequest<ProfileStats> r = new GsonRequest<ProfileStats>(com.android.volley.Request.Method.GET, url, ProfileStats.class, getSignedHeaders(),
                new Response.Listener<ProfileStats>() {

                    @Override
                    public void onResponse(ProfileStats response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Recommended users through loadUsers with page 0, under the literal tag that
     * cancelGetRecommendedFriends uses.
     */
    public void getRecommendedFriends(RequestListener<UserList> listener) {
        loadUsers(BASE_URL + URL_RECOMMENDED_FOLLOW, 0, listener, "users/suggestions/recommended");
    }

    public void cancelGetRecommendedFriends() {
        requestQueue.cancelAll("users/suggestions/recommended");
    }

    /**
     * Returns a PhonebookContactList instead of a UserList, so it cannot go through loadUsers,
     * which is typed to UserList; it sets the literal tag cancelFriendPhonebookRecommend uses.
     */
    public void friendPhonebookRecommend(RequestListener<PhonebookContactList> listener) {
        GsonRequest<PhonebookContactList> r = new GsonRequest<PhonebookContactList>(com.android.volley.Request.Method.GET, BASE_URL + URL_PHONEBOOK_FOLLOW, PhonebookContactList.class, getSignedHeaders(),
                new Response.Listener<PhonebookContactList>() {

                    @Override
                    public void onResponse(PhonebookContactList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        r.setTag("users/suggestions/phonebook");
        addRequest(r);
    }

    public void cancelFriendPhonebookRecommend() {
        requestQueue.cancelAll("users/suggestions/phonebook");
    }


    /**
     * The autofollow query parameter is added only when true, as autofollow=true; false sends no
     * parameter rather than autofollow=false. The JSON body needs the JSON headers, so this is the
     * only caller of getSignedJsonHeaders.
     */
    public void uploadPhonebook(boolean autofollow,
                                final RequestListener<Integer> listener) {

        String url = BASE_URL + URL_PHONEBOOK_UPLAOD;

        List<NameValuePair> params = new ArrayList<>();

        if (autofollow)
            params.add(new BasicNameValuePair("autofollow", String
                    .valueOf(autofollow)));


        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        // Serialises the application's contact list with Gson.
        // excludeFieldsWithoutExposeAnnotation writes only fields marked @Expose, so a new contact
        // field must carry that annotation to be uploaded.
        String json = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create().toJson(
                        TerenApp.getApp().getContactList());


        // JsonStatusRequest takes the JSON string as the request body and yields only a status
        // Integer.
        JsonStatusRequest r = new JsonStatusRequest(com.android.volley.Request.Method.POST, url, json, getSignedJsonHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }

        });

        addRequest(r);
    }

    /**
     * Uses SOCKET_URL, which has its own default rather than BASE_URL, but still sends the signed
     * headers.
     */
    public void getSocketList(final RequestListener<SocketServersList> listener) {
        GsonRequest<SocketServersList> r = new GsonRequest<SocketServersList>(com.android.volley.Request.Method.GET, SOCKET_URL, SocketServersList.class, getSignedHeaders(),
                new Response.Listener<SocketServersList>() {

                    @Override
                    public void onResponse(SocketServersList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }


    /**
     * The event id is always added, so the query is never empty; event 7 requests
     * play/questions/timeline?event=7.
     */
    public void getQuestions(long eventId, final RequestListener<EventQuestionsResponse> listener) {

        String url = BASE_URL + URL_QUESTIONS;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("event", Long.toString(eventId)));

        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }


        GsonRequest<EventQuestionsResponse> r = new GsonRequest<EventQuestionsResponse>(com.android.volley.Request.Method.GET, url, EventQuestionsResponse.class, getSignedHeaders(), new Response.Listener<EventQuestionsResponse>() {

            @Override
            public void onResponse(EventQuestionsResponse response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * question is always sent. With joker true the body carries joker=true and answerId is
     * ignored; otherwise it carries answer. Question 4 with answer 9 posts question=4 and
     * answer=9, and with the joker it posts question=4 and joker=true. Its single attempt waits
     * 5000 ms.
     */
    public void publishAnswer(long questionId, long answerId, boolean joker, final RequestListener<Integer> listener) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("question", Long.toString(questionId));

        if (joker) {
            body.put("joker", "true");
        } else {
            body.put("answer", Long.toString(answerId));
        }

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, BASE_URL + URL_ANSWERS, body, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        // answers are never retried
        r.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(r);
    }

    /**
     * The event id is always sent. after is a string cursor added only when non-empty, so null and
     * empty both fetch with no cursor.
     */
    public void getBroadcastComments(long eventId, String after, final RequestListener<BroadcastCommentsList> listener) {

        String url = BASE_URL + URL_BROADCASTS;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("event", Long.toString(eventId)));

        if (!TextUtils.isEmpty(after)) {
            params.add(new BasicNameValuePair("after", after));
        }


        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }


        GsonRequest<BroadcastCommentsList> r = new GsonRequest<BroadcastCommentsList>(com.android.volley.Request.Method.GET, url, BroadcastCommentsList.class, getSignedHeaders(), new Response.Listener<BroadcastCommentsList>() {

            @Override
            public void onResponse(BroadcastCommentsList response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });


        addRequest(r);
    }


    /**
     * Public chat is keyed by event token and private chat by room token. Both add after only when
     * it is non-empty and share loadChatMessages; they differ only in the /public or /private
     * suffix.
     */
    public void getPublicChatMessages(String eventToken, String after, final RequestListener<ChatResponse> listener) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("event", eventToken));

        if (!TextUtils.isEmpty(after))
            params.add(new BasicNameValuePair("after", after));


        loadChatMessages(BASE_URL + URL_CHAT_MESSAGES + "/public", params, listener);

    }

    /**
     * Private counterpart of getPublicChatMessages, sending the room token instead of the event
     * token.
     */
    public void getPrivateChatMessages(String roomToken, String after, final RequestListener<ChatResponse> listener) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("room", roomToken));

        if (!TextUtils.isEmpty(after))
            params.add(new BasicNameValuePair("after", after));

        loadChatMessages(BASE_URL + URL_CHAT_MESSAGES + "/private", params, listener);
    }

    /**
     * Both callers always put the event or room entry into params, so in practice the query is
     * always appended.
     */
    private void loadChatMessages(String url, List<NameValuePair> params, final RequestListener<ChatResponse> listener) {

        if (!params.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<ChatResponse> r = new GsonRequest<ChatResponse>(com.android.volley.Request.Method.GET, url, ChatResponse.class, getSignedHeaders(), new Response.Listener<ChatResponse>() {

            @Override
            public void onResponse(ChatResponse response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Posts the event token and the text to the /public chat path; unlike commentsSend, the text
     * is sent as given, without trimming.
     */
    public void publishPublicChatMessage(String eventToken, String text, final RequestListener<ChatMessage> listener) {
        Map<String, String> body = new HashMap<>();

        body.put("event", eventToken);
        body.put("text", text);

        postChatMessage(BASE_URL + URL_CHAT_MESSAGES + "/public", body, listener);
    }

    /**
     * Private counterpart of publishPublicChatMessage, keyed by room token.
     */
    public void publishPrivateChatMessage(String roomToken, String text, final RequestListener<ChatMessage> listener) {
        Map<String, String> body = new HashMap<>();

        body.put("room", roomToken);
        body.put("text", text);

        postChatMessage(BASE_URL + URL_CHAT_MESSAGES + "/private", body, listener);

    }

    /**
     * Shared by both publish methods; the response is the created ChatMessage. The retry policy
     * raises the per-attempt timeout to 5000 ms and keeps Volley's default retry count and backoff
     * multiplier, so a timed-out post may be sent again, unlike publishAnswer.
     */
    private void postChatMessage(String url, Map<String, String> body, final RequestListener<ChatMessage> listener) {

        GsonRequest<ChatMessage> r = new GsonRequest<ChatMessage>(com.android.volley.Request.Method.POST, url, body, ChatMessage.class, getSignedHeaders(), new Response.Listener<ChatMessage>() {

            @Override
            public void onResponse(ChatMessage response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        r.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        addRequest(r);

    }

    /**
     * Queries chat/rooms/checkcreator with the event token and returns the raw String, using the
     * same 5000 ms retry policy as chat posting.
     */
    public void checkCreator(String eventToken, final RequestListener<String> listener) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventToken", eventToken));

        String query = null;
        String url = BASE_URL + URL_CHAT_ROOMS + "/checkcreator";

        if (!params.isEmpty()) {
            query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<String> r = new GsonRequest<String>(com.android.volley.Request.Method.GET, url, String.class, getSignedHeaders(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });


        r.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(r);
    }

    /**
     * Always sends findBy=user together with the event token, so the URL reads
     * chat/rooms?findBy=user&event=<token>.
     */
    public void getChatRooms(String eventToken, final RequestListener<RoomList> listener) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("findBy", "user"));
        params.add(new BasicNameValuePair("event", eventToken));

        String query = null;
        String url = BASE_URL + URL_CHAT_ROOMS;

        if (!params.isEmpty()) {
            query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }

        GsonRequest<RoomList> r = new GsonRequest<RoomList>(com.android.volley.Request.Method.GET, url, RoomList.class, getSignedHeaders(), new Response.Listener<RoomList>() {

            @Override
            public void onResponse(RoomList response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * POSTs to the rooms collection. The event token is always sent, and name is left out when
     * empty. It uses the 5000 ms retry policy shared with the other chat calls.
     */
    public void createRoom(String eventToken, String name, final RequestListener<Room> listener) {

        Map<String, String> body = new HashMap<>();
        body.put("event", eventToken);

        if (!TextUtils.isEmpty(name))
            body.put("name", name);

        GsonRequest<Room> r = new GsonRequest<Room>(com.android.volley.Request.Method.POST, BASE_URL + URL_CHAT_ROOMS, body, Room.class, getSignedHeaders(), new Response.Listener<Room>() {

            @Override
            public void onResponse(Room response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });


        r.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(r);
    }

    /**
     * Users go into the query string as repeated user parameters on a POST with no body, so {4, 8}
     * gives .../participants?user=4&user=8. The room token is joined into the path unencoded.
     */
    public void addParticipans(String roomToken, long[] users, final RequestListener<Integer> listener) {

        String url = BASE_URL + URL_CHAT_ROOMS + "/" + roomToken + "/participants";


        List<NameValuePair> params = new ArrayList<>();

        for (Long id : users) {
            params.add(new BasicNameValuePair("user", Long.toString(id)));
        }


        if (!url.isEmpty()) {
            String query = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + query;
        }


        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Wrapper for a single user that packs the id into a one-element array.
     */
    public void addParticipant(String roomToken, long userId, final RequestListener<Integer> listener) {
        addParticipans(roomToken, new long[]{userId}, listener);
    }

    /**
     * GET on the same participants path that addParticipans posts to and leaveRoom deletes from;
     * the HTTP verb alone tells the three calls apart.
     */
    public void getParticipants(String roomToken, final RequestListener<UserList> listener) {
        String url = BASE_URL + URL_CHAT_ROOMS + "/" + roomToken + "/participants";

        GsonRequest<UserList> r = new GsonRequest<UserList>(com.android.volley.Request.Method.GET, url, UserList.class, getSignedHeaders(), new Response.Listener<UserList>() {

            @Override
            public void onResponse(UserList response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });


        addRequest(r);
    }

    /**
     * The DELETE on the participants path carries no user id, only the signed headers.
     */
    public void leaveRoom(String roomToken, final RequestListener<Integer> listener) {
        String url = BASE_URL + URL_CHAT_ROOMS + "/" + roomToken + "/participants";

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.DELETE, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * email, subject and text are each left out when null or empty, so a call with all three empty
     * posts an empty form body.
     */
    public void sendFeedback(String email, String subject, String text, final RequestListener<Integer> listener) {
        Map<String, String> body = new HashMap<String, String>();

        if (!TextUtils.isEmpty(email))
            body.put("email", email);

        if (!TextUtils.isEmpty(subject))
            body.put("subject", subject);

        if (!TextUtils.isEmpty(text))
            body.put("text", text);

        StatusRequest r = new StatusRequest(
                com.android.volley.Request.Method.POST, BASE_URL
                + URL_FEEDBACK, body, getSignedHeaders(),
                new Response.Listener<Integer>() {

                    @Override
                    public void onResponse(Integer response) {

                        listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Returns the count as a String, whereas getRankingCount parses an Integer; the request is
     * tagged get_request_num.
     */
    public void followRequestNum(final RequestListener<String> listener) {
        GsonRequest<String> r = new GsonRequest<String>(com.android.volley.Request.Method.GET, BASE_URL
                + URL_FRIEND_REQUESTS_NUMB, String.class, getSignedHeaders(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        r.setTag("get_request_num");
        addRequest(r);
    }

    /**
     * Fetches the FollowRequestList in one untagged request, with no paging.
     */
    public void getFollowRequests(final RequestListener<FollowRequestList> listener) {


        GsonRequest<FollowRequestList> r = new GsonRequest<FollowRequestList>(com.android.volley.Request.Method.GET, BASE_URL
                + URL_FOLLOW_REQUESTS, FollowRequestList.class, getSignedHeaders(),
                new Response.Listener<FollowRequestList>() {

                    @Override
                    public void onResponse(FollowRequestList response) {

                        listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });


        addRequest(r);
    }


    /**
     * approveRequest and rejectRequest share sendFollowRequestAction and differ only in the
     * endpoint.
     */
    public void approveRequest(long userId,
                               final RequestListener<Integer> listener) {

        sendFollowRequestAction(BASE_URL + URL_REQUEST_APPROVE, userId, listener);

    }

    public void rejectRequest(long userId,
                              final RequestListener<Integer> listener) {
        sendFollowRequestAction(BASE_URL + URL_REQUEST_REJECT, userId, listener);
    }

    /**
     * Sends the other user's id in decimal as the followUserId form field.
     */
    private void sendFollowRequestAction(String url, long userId, final RequestListener<Integer> listener) {

        Map<String, String> body = new HashMap<String, String>();
        body.put("followUserId", Long.toString(userId));

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, url, body, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Returns Competition objects; in the ranking methods, only a competition with a positive id
     * changes the URL and tag.
     */
    public void getActiveCompetitions(final RequestListener<CompetitionList> listener) {

        GsonRequest<CompetitionList> r = new GsonRequest<CompetitionList>(com.android.volley.Request.Method.GET, BASE_URL
                + URL_ACTIVE_COMPETITIONS, CompetitionList.class, getSignedHeaders(),
                new Response.Listener<CompetitionList>() {

                    @Override
                    public void onResponse(CompetitionList response) {

                        listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }


    /**
     * Passes a null conversation token, so only participant, and after when given, reach the
     * query.
     */
    public void getMessagesByUser(long user, String after, RequestListener<DirectMessageList> listener) {
        loadDirectMessages(null, user, after, listener);
    }

    /**
     * Passes participant 0, so only the conversation token and after are sent.
     */
    public void getMessagesByConversation(String toke, String after, RequestListener<DirectMessageList> listener) {
        loadDirectMessages(toke, 0, after, listener);
    }


    /**
     * Each filter is added only when set: token when non-null, participant when non-zero, after
     * when non-null. Unlike the chat loaders, an empty after string is still sent. User 42 with no
     * cursor requests direct/messages?participant=42.
     */
    private void loadDirectMessages(String token, long participant, String after, RequestListener<DirectMessageList> listener) {

        List<NameValuePair> params = new ArrayList<>();

        if (token != null)
            params.add(new BasicNameValuePair("conversation", token));

        if (participant != 0)
            params.add(new BasicNameValuePair("participant", Long.toString(participant)));

        if (after != null)
            params.add(new BasicNameValuePair("after", after));

        String query = URLEncodedUtils.format(params, "UTF-8");
        String url = BASE_URL + URL_DIRECT_MESSAGES + "?" + query;


        GsonRequest<DirectMessageList> r = new GsonRequest<DirectMessageList>(com.android.volley.Request.Method.GET, url, DirectMessageList.class, getSignedHeaders(),
                new Response.Listener<DirectMessageList>() {

                    @Override
                    public void onResponse(DirectMessageList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);

    }

    /**
     * Addresses the message by participant id, while sendDirectMessageByToken addresses an
     * existing conversation; both return the created DirectMessage.
     */
    public void sendDirectMessage(long user, String text, RequestListener<DirectMessage> listener) {
        Map<String, String> body = new HashMap<>();
        body.put("participant", Long.toString(user));
        body.put("text", text);

        GsonRequest<DirectMessage> r = new GsonRequest<DirectMessage>(com.android.volley.Request.Method.POST, BASE_URL + URL_DIRECT_MESSAGES, body, DirectMessage.class, getSignedHeaders(),
                new Response.Listener<DirectMessage>() {

                    @Override
                    public void onResponse(DirectMessage response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Same endpoint and response type as sendDirectMessage, keyed by the conversation token
     * instead of the participant.
     */
    public void sendDirectMessageByToken(String token, String text, RequestListener<DirectMessage> listener) {
        Map<String, String> body = new HashMap<>();
        body.put("conversation", token);
        body.put("text", text);

        GsonRequest<DirectMessage> r = new GsonRequest<DirectMessage>(com.android.volley.Request.Method.POST, BASE_URL + URL_DIRECT_MESSAGES, body, DirectMessage.class, getSignedHeaders(),
                new Response.Listener<DirectMessage>() {

                    @Override
                    public void onResponse(DirectMessage response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }

    /**
     * Lists conversations in one untagged request, with no paging or cursor.
     */
    public void getDirectConversations(final RequestListener<DirectConversationList> listener) {
        GsonRequest<DirectConversationList> r = new GsonRequest<DirectConversationList>(com.android.volley.Request.Method.GET, BASE_URL
                + URL_CONVERSATIONS, DirectConversationList.class, getSignedHeaders(),
                new Response.Listener<DirectConversationList>() {

                    @Override
                    public void onResponse(DirectConversationList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });


        addRequest(r);
    }

    public void deleteDirectConversation(DirectConversation conv, final RequestListener<Integer> listener) {
        // The template is the conversations path plus /%s, filled with conv.token, so conv must be
        // non-null.
        String url = BASE_URL
                + String.format(URL_CONVERSATIONS + "/%s", conv.token);

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.DELETE, url, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }

        });

        addRequest(r);

    }


    //***************************** moderation ************************************************

    public void blockUser(long userId, final RequestListener<Integer> listener) {
        // Block, unblock, mute and unmute all post the same userId body through
        // sendModerationAction; only the endpoint differs.
        sendModerationAction(BASE_URL + URL_BLOCK, userId, listener);

    }

    public void unblockUser(long userId, final RequestListener<Integer> listener) {
        sendModerationAction(BASE_URL + URL_UNBLOCK, userId, listener);
    }

    public void muteUser(long userId, final RequestListener<Integer> listener) {
        sendModerationAction(BASE_URL + URL_MUTE, userId, listener);
    }

    public void unmuteUser(long userId, final RequestListener<Integer> listener) {
        sendModerationAction(BASE_URL + URL_UNMUTE, userId, listener);
    }


    /**
     * The id goes out in decimal as the userId form field, the same key sendFollowAction uses,
     * though there the value arrives as a String.
     */
    private void sendModerationAction(String url, long userId, final RequestListener<Integer> listener) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("userId", Long.toString(userId));

        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, url, body, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        addRequest(r);
    }


    /**
     * Fetches an unpaged UserList from the followeachother path, tagged with the literal that
     * cancelGetMutualFollowers uses.
     */
    public void getMutualFollowers(RequestListener<UserList> listener) {
        GsonRequest<UserList> r = new GsonRequest<UserList>(com.android.volley.Request.Method.GET, BASE_URL + URL_MUTUAL_FOLLOWERS, UserList.class, getSignedHeaders(),
                new Response.Listener<UserList>() {

                    @Override
                    public void onResponse(UserList response) {
                        listener.onRequestSuccess(response);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));

            }
        });

        r.setTag("users/me/followeachother");
        addRequest(r);
    }


    public void cancelGetMutualFollowers() {
        requestQueue.cancelAll("users/me/followeachother");
    }

    /**
     * Unlike loadUserSearch, the query is always added and not lower-cased, so the text reaches
     * the server in its original case. The request is tagged for cancelSearchMutualFollowers.
     */
    public void searchMutualFollowers(String query, RequestListener<UserList> listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("query", query));

        String url = BASE_URL + URL_MUTUAL_FOLLOWERS_SEARCH + "?" + URLEncodedUtils.format(params, "UTF-8");

        GsonRequest<UserList> r = new GsonRequest<UserList>(com.android.volley.Request.Method.GET, url, UserList.class, getSignedHeaders(), new Response.Listener<UserList>() {

            @Override
            public void onResponse(UserList response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));
            }
        });

        r.setTag("users/me/followeachother/search");
        addRequest(r);
    }


    public void cancelSearchMutualFollowers() {
        requestQueue.cancelAll("users/me/followeachother/search");
    }


    /**
     * user is always sent and page only when positive. User 42 at page 0 gives ?user=42, and at
     * page 1 gives ?user=42&page=1. loadUsers and loadRankings, by contrast, send page=0
     * explicitly.
     */
    public void loadArchiveList(long user, int page, RequestListener<ArchiveList> listener) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user", Long.toString(user)));

        if (page > 0)
            params.add(new BasicNameValuePair("page", Integer.toString(page)));

        String url = BASE_URL + URL_ARCHIVE_RANKING + "?" + URLEncodedUtils.format(params, "UTF-8");

        GsonRequest<ArchiveList> r = new GsonRequest<ArchiveList>(com.android.volley.Request.Method.GET, url, ArchiveList.class, getSignedHeaders(), new Response.Listener<ArchiveList>() {

            @Override
            public void onResponse(ArchiveList response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));
            }
        });

        addRequest(r);

    }


    //********************************** ENGAGEMENT **************
    public void startEngagement(RequestListener<Integer> listener) {

        // POSTs with no body to the app-run engagement endpoint, so the signed headers are the
        // only data sent.
        StatusRequest r = new StatusRequest(com.android.volley.Request.Method.POST, BASE_URL + URL_ENGAGEMNET_APP_RUN, getSignedHeaders(), new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new TerenError(error));
            }
        });

        addRequest(r);
    }


}
