/*
 * Checks publishing through PublishPostActivity, opened either from HomeActivity's publish menu
 * item or by ShareActivity receiving an ACTION_SEND intent. Each test resets the shared static
 * server and creates one user. Most tests sign in first; the last leaves no one signed in, so
 * sharing has to lead to WelcomeActivity. Results are checked both on screen (timeline text,
 * toasts, the ban dialog) and in the server's stored posts.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Publishing a post from home, and sharing into a new post from another app. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishPostTest {

    static final BackendServer server = BackendServer.start();
    long me;

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
    }

    @Test
    public void publishFromHomeShowsThePostInTheTimeline() {
        Device.signIn(me, "Ana");
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        shadowOf(home).clickMenuItem(R.id.action_publish_post);
        Activity publish = Device.onTop(home);
        assertTrue(publish instanceof PublishPostActivity);
        ((EditText) publish.findViewById(R.id.post_text_input)).setText("Idemo na derbi!");
        publish.findViewById(R.id.publish_post_btn).performClick();
        // The publish screen is finishing right after the tap, before the server answers. The
        // timeline shows the text once the post is stored.
        assertTrue(publish.isFinishing());

        assertTrue(Device.runUntil(() -> PostScreens.texts(home).contains("Idemo na derbi!"), 10000));
        assertEquals(List.of("Idemo na derbi!"), server.postsOf(me));
    }

    @Test
    public void emptyPostIsRefusedAndARefusedPublishIsReported() {
        Device.signIn(me, "Ana");
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        shadowOf(home).clickMenuItem(R.id.action_publish_post);
        Activity publish = Device.onTop(home);
        // With neither text nor image, publish shows a toast and the screen stays open.
        publish.findViewById(R.id.publish_post_btn).performClick();
        assertEquals("Napiši tekst ili dodaj sliku.", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        server.setBanned(me, true);
        ((EditText) publish.findViewById(R.id.post_text_input)).setText("Opet ja");
        publish.findViewById(R.id.publish_post_btn).performClick();
        // The ban dialog is looked up on the home activity's fragment manager, not on the publish
        // screen's.
        FragmentManager fm = ((FragmentActivity) home).getSupportFragmentManager();
        assertTrue(Device.runUntil(() -> fm.findFragmentByTag("BAN_USER_DIALOG") != null, 10000));
        Dialog ban = ((DialogFragment) fm.findFragmentByTag("BAN_USER_DIALOG")).getDialog();
        assertTrue(Device.visibleTexts(ban.getWindow().getDecorView()).contains("Zabranjeno ti je objavljivanje."));
        assertTrue(server.postsOf(me).isEmpty());
    }

    @Test
    public void shareImageFromAnotherAppIntoANewPost() throws Exception {
        Device.signIn(me, "Ana");
        File photo = new File(TerenApp.getApp().getCacheDir(), "shared.png");
        // Copies a drawable from the source tree, so the relative path needs the project root as
        // the working directory.
        Files.copy(new File("src/main/res/drawable/default_avatar.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The explicit class sends the intent straight to ShareActivity, carrying both the text
        // and a file uri.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setClassName(TerenApp.getApp(), ShareActivity.class.getName())
                .putExtra(Intent.EXTRA_TEXT, "Pogledaj ovo").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        Activity share = Device.launch(send).get();
        // ShareActivity hands off to the publish screen with the shared text filled in and the
        // image preview shown.
        Activity publish = Device.onTop(share);
        assertTrue(publish instanceof PublishPostActivity);
        assertEquals("Pogledaj ovo", ((EditText) publish.findViewById(R.id.post_text_input)).getText().toString());
        assertTrue(publish.findViewById(R.id.post_img_preview).isShown());

        publish.findViewById(R.id.publish_post_btn).performClick();
        assertTrue(Device.runUntil(() -> "Slika je sačuvana.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The stored post is the text, a space, then a media url on the test server for the
        // uploaded image.
        assertTrue(server.postsOf(me).get(0).startsWith("Pogledaj ovo " + server.url() + "media/"));
    }

    @Test
    public void shareWithNoOneSignedInOpensWelcome() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setClassName(TerenApp.getApp(), ShareActivity.class.getName())
                .putExtra(Intent.EXTRA_TEXT, "Pogledaj ovo");
        Activity share = Device.launch(send).get();
        // With no session, ShareActivity opens WelcomeActivity and finishes itself.
        assertTrue(Device.onTop(share) instanceof WelcomeActivity);
        assertTrue(share.isFinishing());
    }
}
