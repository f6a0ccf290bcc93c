package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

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

    private final BackendServer server = BackendServer.start();
    private long me, marko, jelena;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641234568", true);
        jelena = server.createUser("Jelena", "381641234569", false);
        Device.signIn(me, "Ana");
    }

    private static Activity profile(String id) {
        Activity p = Device.launch(new Intent(TerenApp.getApp(), ProfileActivity.class).putExtra("id", id)).get();
        Device.settle(800);
        return p;
    }

    private static List<String> texts(Activity a) {
        return Device.visibleTexts(a.getWindow().getDecorView());
    }

    private boolean rel(String key) {
        return (Boolean) server.relationship(me, marko).get(key);
    }

    @Test
    public void myProfileShowsHeaderStatsAndTabs() throws Exception {
        server.follow(marko, me);
        server.follow(me, jelena);
        Activity p = profile("me");
        Device.screenshot(p, "target/profile_me.png");
        List<String> texts = texts(p);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ana", "Postovi (0)", "Istorija", "Pratim (1)", "Prate me (1)")));
        assertFalse(texts.contains("Prati"));
    }

    @Test
    public void privateProfileIsLockedUntilFollowed() throws Exception {
        Activity p = profile(Long.toString(jelena));
        Device.screenshot(p, "target/profile_private.png");
        List<String> texts = texts(p);
        assertTrue(texts.toString(), texts.containsAll(List.of("Jelena", "Prati", "Privatan profil", "Ovaj profil je privatan.")));
        assertFalse(texts.contains("Istorija"));

        p.findViewById(R.id.pf_follow_btn).performClick();
        assertTrue(Device.runUntil(() -> texts(p).contains("Zahtev poslat"), 5000));
        assertTrue((Boolean) server.relationship(me, jelena).get("followedPending"));
    }

    @Test
    public void followUnfollowBlockAndMuteAnotherUser() throws Exception {
        Activity p = profile(Long.toString(marko));
        assertTrue(texts(p).toString(), texts(p).containsAll(List.of("Marko", "Prati", "Postovi (0)", "Prate ga (0)")));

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
        shadowOf(p).clickMenuItem(R.id.action_unblock_user);
        shadowOf(p).clickMenuItem(R.id.action_unmute_user);
        assertTrue(Device.runUntil(() -> !rel("blocking") && !rel("muting"), 5000));
    }

    @Test
    public void aFailedFollowLeavesTheButtonAsItWas() {
        Activity p = profile(Long.toString(marko));
        server.setOffline(true);
        p.findViewById(R.id.pf_follow_btn).performClick();
        Device.settle(1500);
        server.setOffline(false);
        assertTrue(texts(p).contains("Prati"));
        assertFalse(rel("following"));
    }
}
