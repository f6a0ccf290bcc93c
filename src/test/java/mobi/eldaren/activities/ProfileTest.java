/*
 * Exercises the profile screen against a backend reset for each test with two public users and one
 * private user, signed in as the first. profile() launches ProfileActivity with an "id" extra
 * ("me" or a numeric id) and lets 800 ms pass. Tests then read texts, tap views or menu items, and
 * check the server's relationship flags or user view. changePhoto drives the whole photo flow: the
 * chooser dialog, the camera or gallery result, and the crop activity whose result returns to the
 * profile. Screenshots are written under target/.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Profiles: mine and another user's; follow, follow requests, block and mute from a profile. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * An instance field, so JUnit's new instance for each test runs start() again. setUp still
     * resets the server first.
     */
    private final BackendServer server = BackendServer.start();
    private long me, marko, jelena;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641234568", true);
        // Only this user is created with false, and this is the one whose profile shows as private
        // below.
        jelena = server.createUser("Jelena", "381641234569", false);
        Device.signIn(me, "Ana");
    }

    private static Activity profile(String id) {
        Activity p = Device.launch(new Intent(TerenApp.getApp(), ProfileActivity.class).putExtra("id", id)).get();
        // 800 ms lets the profile's requests answer and render before a test reads the screen.
        Device.settle(800);
        return p;
    }

    private static List<String> texts(Activity a) {
        return Device.visibleTexts(a.getWindow().getDecorView());
    }

    private boolean rel(String key) {
        // Reads one flag of the relationship from the signed-in user to the second user. An absent
        // key unboxes null and throws.
        return (Boolean) server.relationship(me, marko).get(key);
    }

    @Test
    public void myProfileShowsHeaderStatsAndTabs() throws Exception {
        server.follow(marko, me);
        server.follow(me, jelena);
        // The third value is the one the rank page shows as jokers ("Džokeri: 2").
        server.setJokers(me, 50, 40, 2);
        Activity p = profile("me");
        Device.screenshot(p, "target/profile_me.png");
        List<String> texts = texts(p);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ana", "Postovi (0)", "Istorija", "Pratim (1)", "Prate me (1)")));
        // The own profile has no follow button.
        assertFalse(texts.contains("Prati"));
        ((ViewPager) p.findViewById(R.id.view_pager2)).setCurrentItem(1, false); // a swipe to the rank page
        Device.settle(100);
        Device.screenshot(p, "target/profile_rank.png");
        assertTrue(texts(p).toString(), texts(p).containsAll(List.of("Mesto: 0", "Poeni: 0", "Džokeri: 2")));

        server.setJokers(marko, 90, 80, 7);
        assertTrue(texts(profile(Long.toString(marko))).contains("Postovi (0)")); // his stats are in
        assertEquals(2, TerenApp.getApp().getJokerStats().jokers); // and mine stay as they were
    }

    @Test
    public void privateProfileIsLockedUntilFollowed() throws Exception {
        Activity p = profile(Long.toString(jelena));
        Device.screenshot(p, "target/profile_private.png");
        List<String> texts = texts(p);
        assertTrue(texts.toString(), texts.containsAll(List.of("Jelena", "Prati", "Privatan profil", "Ovaj profil je privatan.")));
        // The tabs stay hidden while the profile is locked.
        assertFalse(texts.contains("Istorija"));

        p.findViewById(R.id.pf_follow_btn).performClick();
        // Following a private user only sends a request: the button text changes and the server
        // marks followedPending.
        assertTrue(Device.runUntil(() -> texts(p).contains("Zahtev poslat"), 5000));
        assertTrue((Boolean) server.relationship(me, jelena).get("followedPending"));
    }

    @Test
    public void followUnfollowBlockAndMuteAnotherUser() throws Exception {
        Activity p = profile(Long.toString(marko));
        assertTrue(texts(p).toString(), texts(p).containsAll(List.of("Marko", "Prati", "Postovi (0)", "Prate ga (0)")));

        // Each tap toggles following, and both the button text and the server flag are checked
        // after every tap.
        p.findViewById(R.id.pf_follow_btn).performClick();
        assertTrue(Device.runUntil(() -> texts(p).contains("Otprati"), 5000));
        assertTrue(rel("following"));
        p.findViewById(R.id.pf_follow_btn).performClick();
        assertTrue(Device.runUntil(() -> texts(p).contains("Prati"), 5000));
        assertFalse(rel("following"));

        shadowOf(p).clickMenuItem(R.id.action_block_user);
        assertTrue(Device.runUntil(() -> rel("blocking"), 5000));
        shadowOf(p).clickMenuItem(R.id.action_mute_user);
        assertTrue(Device.runUntil(() -> rel("muting"), 5000));
        Device.settle(300);
        // Both undo items are clicked back to back, and a single wait checks that both flags
        // clear.
        shadowOf(p).clickMenuItem(R.id.action_unblock_user);
        shadowOf(p).clickMenuItem(R.id.action_unmute_user);
        assertTrue(Device.runUntil(() -> !rel("blocking") && !rel("muting"), 5000));
    }

    @Test
    public void anExpiredSessionLogsOutFromTheProfile() {
        // The server doesn't know this session token, so the profile shows force_logout_dialog.
        TerenApp.getApp().setToken("istekla-sesija");
        Activity p = profile(Long.toString(marko));
        DialogFragment notice = (DialogFragment) ((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag("force_logout_dialog");
        assertTrue(Device.visibleTexts(notice.getDialog().getWindow().getDecorView()).contains("Izlogovan si!"));
    }

    @Test
    public void aFailedFollowLeavesTheButtonAsItWas() {
        Activity p = profile(Long.toString(marko));
        // Offline, the follow fails; 1500 ms later the button still reads "Prati" and no follow is
        // stored.
        server.setOffline(true);
        p.findViewById(R.id.pf_follow_btn).performClick();
        Device.settle(1500);
        server.setOffline(false);
        assertTrue(texts(p).contains("Prati"));
        assertFalse(rel("following"));
    }

    /** Taps the avatar or cover, then the chooser's row (0 camera, 1 gallery); the camera or gallery hands back a photo. */
    private static void changePhoto(Activity p, int imageId, int row) throws Exception {
        p.findViewById(imageId).performClick();
        Device.settle(100);
        // The chooser is a dialog fragment tagged take_photo_tag, with its rows in a ListView.
        DialogFragment chooser = (DialogFragment) ((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag("take_photo_tag");
        ListView rows = (ListView) chooser.getDialog().findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent pick = shadowOf(p).getNextStartedActivity(); // the camera or gallery app
        // A 400x300 solid image, red for the camera and blue for the gallery, so the two can be
        // told apart in screenshots.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(row == 0 ? Color.RED : Color.BLUE);
        Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file: EXTRA_OUTPUT gives the path directly. Any other output uri means the activity
        // keeps the path in tempPhotoFile. No output means a gallery pick, so a cache file is
        // written and handed back as the result's data.
        File file = output != null && "file".equals(output.getScheme()) ? new File(output.getPath())
                : output != null ? (File) ReflectionHelpers.getField(p, "tempPhotoFile") : new File(p.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A camera result carries no data because the photo already sits at EXTRA_OUTPUT, while a
        // gallery result carries the file uri.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(file)));
        // Delivering the result starts the crop activity. Its intent is kept so the crop result
        // can be matched back to it.
        Intent cropIntent = shadowOf(p).peekNextStartedActivityForResult().intent;
        Activity crop = Device.onTop(p);
        // Waits up to ten seconds for the crop screen to finish itself, then feeds its result code
        // and data into the profile.
        assertTrue(Device.runUntil(crop::isFinishing, 10000));
        shadowOf(p).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void aCancelledPhotoChooserForgetsWhichPhotoItWasFor() throws Exception {
        Activity p = profile("me");
        p.findViewById(R.id.cover_image).performClick();
        Device.settle(100);
        // Tapping the cover sets CURR_PHOTO_ACTION to 2, and backing out of the chooser has to
        // reset it to 0.
        assertEquals(2, ((BaseActionBarActivity) p).CURR_PHOTO_ACTION);
        DialogFragment chooser = (DialogFragment) ((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag("take_photo_tag");
        chooser.getDialog().onBackPressed();
        Device.settle(100);
        assertEquals(0, ((BaseActionBarActivity) p).CURR_PHOTO_ACTION);
    }

    @Test
    public void newAvatarAndCoverAreUploadedAndShown() throws Exception {
        Activity p = profile("me");
        changePhoto(p, R.id.profile_image, 1);
        // The upload counts as done once the server's user view has a photo url. The image view
        // then loads that url, and the app's current user holds it too.
        assertTrue(Device.runUntil(() -> server.userView(me).get("profilePhotoUrl") != null, 10000));
        String avatar = (String) server.userView(me).get("profilePhotoUrl");
        assertTrue(Device.runUntil(() -> avatar.equals(ReflectionHelpers.getField(p.findViewById(R.id.profile_image), "mUrl")), 5000));
        assertEquals(avatar, TerenApp.getApp().getCurrentUser().profilePhotoUrl);

        changePhoto(p, R.id.cover_image, 0);
        assertTrue(Device.runUntil(() -> server.userView(me).get("coverPhotoUrl") != null, 10000));
        String cover = (String) server.userView(me).get("coverPhotoUrl");
        assertTrue(Device.runUntil(() -> cover.equals(ReflectionHelpers.getField(p.findViewById(R.id.cover_image), "mUrl")), 5000));
        // Volley hands out loaded images in 100 ms batches, so the phone's clock moves on while it waits
        assertTrue(Device.runUntil(() -> ((BitmapDrawable) ((ImageView) p.findViewById(R.id.cover_image)).getDrawable()).getBitmap() != null,
                5000, Duration.ofMillis(100)));
        Device.screenshot(p, "target/profile_photos.png");
        // After a successful upload the wait dialog is gone.
        assertTrue(((DialogFragment) ((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag("loading_dialog_tag")) == null);
    }

    @Test
    public void aRefusedUploadLeavesTheWaitDialogAndTheOldPhoto() throws Exception {
        Activity p = profile("me");
        // A banned user's upload is refused, so the wait dialog stays and no url is stored.
        server.setBanned(me, true);
        changePhoto(p, R.id.profile_image, 1);
        Device.settle(1500);
        assertTrue(((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag("loading_dialog_tag") != null);
        assertEquals(null, server.userView(me).get("profilePhotoUrl"));
    }
}
