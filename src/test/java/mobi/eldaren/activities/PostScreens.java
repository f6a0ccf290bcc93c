/*
 * Opens the single-post screen and reads it back for the post tests. open builds an intent
 * carrying the post_token extra, launches it through Device and waits up to ten seconds for
 * contentView to show. texts, rowWith and tapDialogButton then read or drive the activity or view
 * they are given. The class keeps no state of its own.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Steps the post tests share. */
final class PostScreens {

    /**
     * Private and empty, so the class only holds static helpers.
     */
    private PostScreens() {
    }

    /** The post page as a feed row or a notification opens it (extra post_token), once its comments are in. */
    static PostSingleActivity open(String token) {
        return open(token, false);
    }

    /**
     * As open(token); to type a comment the window has the focus, as on a phone (the suggestions need it), and the
     * content has faded in.
     */
    static PostSingleActivity open(String token, boolean typing) {
        Intent intent = new Intent(TerenApp.getApp(), PostSingleActivity.class);
        intent.putExtra("post_token", token);
        ActivityController<Activity> controller = Device.launch(intent);
        if (typing) {
            controller.windowFocusChanged(true);
        }
        PostSingleActivity a = (PostSingleActivity) controller.get();
        // The assertion fails the test if contentView is not shown within 10000 ms, for example
        // when the post never loads.
        assertTrue(Device.runUntil(() -> a.findViewById(R.id.contentView).isShown(), 10000));
        if (typing) {
            // Idling the main looper for one simulated second runs the delayed main-thread tasks
            // that fall due within that second, before the caller starts typing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return a;
    }

    /**
     * Reads only the activity's decor view. A dialog has its own window, which is why the tests
     * read a dialog's texts from that dialog's window instead.
     */
    static List<String> texts(Activity a) {
        return Device.visibleTexts(a.getWindow().getDecorView());
    }

    /** The shown view of the list (a row) that holds a TextView with this text, or null. */
    static View rowWith(ViewGroup list, String text) {
        // Only the list's direct children are checked, so only rows currently laid out can match.
        // Children that are not ViewGroups are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && Device.visibleTexts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    static void tapDialogButton(Activity activity, String tag, int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE. A tag with no
        // fragment ends in a NullPointerException on the next line.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
    }
}
