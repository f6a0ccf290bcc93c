/*
 * Runs Api calls against one shared BackendServer, which every test resets first, and checks both
 * the parsed models and how failures map onto TerenError. Each call reports through a
 * RequestListener, which Answer records until await drives Device.runUntil to deliver it. Signed
 * calls need a session, so most tests first preregister a user and store its token with
 * TerenApp.setToken before the call under test. The last test seeds the image loader's disk cache
 * directly to check that removing one URL expires only that entry.
 */
package mobi.eldaren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Cache;
import com.android.volley.toolbox.ImageRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

import java.util.HashMap;

import backend.BackendServer;
import host.Device;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.User;

/** The network layer as TerenApp sets it up, against the backend stand-in. */
@RunWith(AppRunner.class)
public class ApiTest {

    static final BackendServer server = BackendServer.start();

    /** Collects the one answer a call gets. */
    static class Answer<T> implements RequestListener<T> {
        T result;
        TerenError error;
        /**
         * Either callback sets done, so await returns on success or failure alike; the field for
         * the other outcome stays null.
         */
        boolean done;

        public void onRequestSuccess(T result) {
            this.result = result;
            done = true;
        }

        public void onRequestFailure(TerenError error) {
            this.error = error;
            done = true;
        }

        /**
         * Fails the test with "no answer" when neither callback has run within 10000 ms, and
         * returns this so a call reads as x.await().result.
         */
        Answer<T> await() {
            assertTrue("no answer", Device.runUntil(() -> done, 10000));
            return this;
        }
    }

    @Before
    public void resetBackend() {
        server.reset();
    }

    /**
     * Any error is ignored here, so a failed preregistration yields null; callers that depend on
     * the token either assert it or fail later on the signed call.
     */
    private String preregister() {
        Answer<String> token = new Answer<String>();
        Api.getInstance().preregisterUser("381", "app-token", "udid", "22001", token);
        return token.await().result;
    }

    @Test
    public void signedCallCarriesTheSessionAndParsesItsModel() {
        String token = preregister();
        assertNotNull(token);
        TerenApp.getApp().setToken(token);

        Answer<User> me = new Answer<User>();
        Api.getInstance().getUser("me", me);

        // userOf maps the session back to the id the server gave the preregistered user, so this
        // checks both that the token was sent and that the User model was parsed.
        assertEquals(server.userOf(token), me.await().result.id);
        assertEquals("ANONYMOUS", me.result.role);
    }

    @Test
    public void errorBodyCodeBecomesTheStatus() {
        TerenApp.getApp().setToken(preregister());
        Answer<Post> post = new Answer<Post>();
        Api.getInstance().getSinglePost("no-such-post", post);

        // The 404 appears twice: as the code in the error body's generic error and as the status,
        // and it is no network error because the server did answer.
        TerenError error = post.await().error;
        assertEquals(404, error.getGenericError().code);
        assertEquals(404, error.getStatusCode());
        assertFalse(error.isNetworkError());
    }

    @Test
    public void unknownSessionIsRejectedWith401() {
        // A token the server never issued, so the user lookup is refused with 401 rather than
        // parsed.
        TerenApp.getApp().setToken("no-such-session");
        Answer<User> me = new Answer<User>();
        Api.getInstance().getUser("me", me);

        assertEquals(401, me.await().error.getStatusCode());
    }

    @Test
    public void anonymousUserIsRefusedMembersOnlyCallsWith403() {
        TerenApp.getApp().setToken(preregister());
        Answer<Integer> follow = new Answer<Integer>();
        // The caller holds only a preregistered session, so a follow of a real user is refused
        // with 403 even though the target exists.
        Api.getInstance().followUser(String.valueOf(server.createUser("Pera", "381641234567", true)), follow);

        assertEquals(403, follow.await().error.getStatusCode());
    }

    @Test
    public void unansweredCallIsANetworkError() {
        TerenApp.getApp().setToken(preregister());
        // The finally restores the server even when an assertion fails, since it is shared with
        // later tests.
        server.setOffline(true);
        try {
            Answer<User> me = new Answer<User>();
            Api.getInstance().getUser("me", me);

            assertTrue(me.await().error.isNetworkError());
            // With no response there is no HTTP status, and the error reports 0.
            assertEquals(0, me.error.getStatusCode());
        } finally {
            server.setOffline(false);
        }
    }

    /** A refresh of one image (ImageHelper.loadImage with refresh) expires that image and keeps the others on disk. */
    @Test
    public void refreshingOneImageKeepsTheOtherCachedImages() {
        CacheImageLoader loader = Api.getInstance().getImageLoader();
        String avatar = server.url() + "media/1.jpg", cover = server.url() + "media/2.jpg";
        for (String url : new String[] {avatar, cover}) {
            Cache.Entry entry = new Cache.Entry();
            entry.data = new byte[] {1};
            // The maximum ttl means neither entry can expire by age, so an expired entry
            // afterwards can only be the work of removeItem.
            entry.ttl = entry.softTtl = Long.MAX_VALUE;
            entry.responseHeaders = new HashMap<String, String>();
            loader.getDiskCache().put(diskKey(url), entry);
        }

        loader.removeItem(avatar);

        Cache.Entry kept = loader.getDiskCache().get(diskKey(cover));
        assertNotNull(kept);
        assertFalse(kept.isExpired());
        assertTrue(loader.getDiskCache().get(diskKey(avatar)).isExpired());
    }

    /** The key the request queue keeps an image's response under on disk. */
    private static String diskKey(String url) {
        // The request is never queued, so null listeners and zero sizes are harmless; it only
        // computes the key the request queue would use for this URL.
        return new ImageRequest(url, null, 0, 0, null, null).getCacheKey();
    }
}
