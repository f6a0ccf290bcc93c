/*
 * Tests the find-friends screen against a backend reset before each test with three users, where
 * Marko already follows Jelena. A fake contacts provider, registered under the contacts authority,
 * stands in for the phonebook. The tests read the screen through the visible texts of the window
 * or of single list rows, and they click follow buttons found by the row's name. They cover
 * suggestions, phonebook matching after sharing, searching by name with follow and unfollow, the
 * clear touch, stale follow responses, and failed searches.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/** Find friends: suggestions, phonebook matches after sharing the phonebook, search by name, follow from a row. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * An instance field, so each test instance calls start; setUp resets it before use.
     */
    private final BackendServer server = BackendServer.start();
    private long me, marko, jelena;

    /** The phone's contacts (ContactsContract phones), as the device's contacts provider hands them out. */
    private static class Contacts extends ContentProvider {
        /**
         * Each row holds an id, a display name and a number. Marko Komšija's spaced number has the
         * same digits as Marko's account phone, while Baka's number matches no account.
         */
        final String[][] rows = {{"7", "Marko Komšija", "+381 64 1234568"}, {"9", "Baka", "+381 60 1111111"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            // With no selection arguments, every contact is returned; otherwise only the row whose
            // id equals the first argument is returned.
            for (String[] row : rows) if (args == null || args[0].equals(row[0])) c.addRow(row);
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        server.reset();
        me = server.createUser("Ana", "381641234567", true);
        marko = server.createUser("Marko", "381641234568", true);
        jelena = server.createUser("Jelena", "381641234569", true);
        server.follow(marko, jelena);
        Device.signIn(me, "Ana");
        // Re-registered in every setUp so that each test's content resolver can reach the fake
        // contacts.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
    }

    private static List<String> texts(Activity a) {
        return Device.visibleTexts(a.getWindow().getDecorView());
    }

    private static Activity search() {
        Activity s = Device.launch(new Intent(TerenApp.getApp(), SearchActivity.class)).get();
        // The Predlozi header shows that the first suggestions have loaded.
        assertTrue(Device.runUntil(() -> texts(s).contains("Predlozi"), 5000));
        return s;
    }

    private static View row(Activity s, String name) {
        ListView list = (ListView) s.findViewById(R.id.search_list);
        // Only rows currently attached to the list are searched, so it returns null when the named
        // row is scrolled out of view.
        for (int i = 0; i < list.getChildCount(); i++)
            if (Device.visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    @Test
    public void suggestionsThenPhonebookMatchesOnceThePhonebookIsShared() throws Exception {
        Activity s = search();
        assertTrue(texts(s).toString(), texts(s).containsAll(List.of("Pronađi prijatelje", "Predlozi", "Jelena", "Prati", "Marko")));

        shadowOf(s).clickMenuItem(R.id.action_search_share);
        Device.settle(100);
        DialogFragment ask = (DialogFragment) ((FragmentActivity) s).getSupportFragmentManager().findFragmentByTag("confirm_dialog_tag");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Marko Komšija appears as already followed (Pratiš), so sharing also followed the matched
        // account. Baka, who has no account, gets an invite button (Pozovi).
        assertTrue(Device.runUntil(() -> texts(s).containsAll(List.of("Iz imenika", "Marko Komšija", "Pratiš", "Baka", "Pozovi", "Predlozi", "Jelena")), 5000));
        Device.screenshot(s, "target/search_phonebook.png");
        assertTrue(TerenApp.getApp().getUploadPhonebook());
        assertTrue((Boolean) server.relationship(me, marko).get("following"));

        // On a contact without an account, the row's button opens an SMS invitation to that number
        // rather than following.
        row(s, "Baka").findViewById(R.id.follow_btn).performClick();
        Intent sms = shadowOf(s).getNextStartedActivity();
        assertEquals(Uri.parse("sms:+381 60 1111111"), sms.getData());
        assertEquals("Pridruži mi se u aplikaciji Eldaren!", sms.getStringExtra("sms_body"));
    }

    @Test
    public void searchByNameFollowUnfollowAndClear() throws Exception {
        Activity s = search();
        EditText query = (EditText) s.findViewById(R.id.searchView);
        query.requestFocus();
        query.setText("jel");
        // A non-empty query replaces the suggestions, so the header disappears and only matching
        // names stay.
        assertTrue(Device.runUntil(() -> !texts(s).contains("Predlozi") && texts(s).contains("Jelena"), 5000));
        assertFalse(texts(s).contains("Marko"));

        row(s, "Jelena").findViewById(R.id.follow_btn).performClick();
        assertTrue(Device.runUntil(() -> texts(s).contains("Pratiš"), 5000));
        assertTrue((Boolean) server.relationship(me, jelena).get("following"));
        row(s, "Jelena").findViewById(R.id.follow_btn).performClick();
        assertTrue(Device.runUntil(() -> texts(s).contains("Prati"), 5000));
        assertFalse((Boolean) server.relationship(me, jelena).get("following"));
        // The activity's own list must agree with the server after the unfollow.
        assertFalse(SearchActivity.getContacts((SearchActivity) s).get(0).following);

        long t = SystemClock.uptimeMillis();
        // A touch 2 px from the right edge lands on the field's right end; the down and up 50 ms
        // apart must clear the query and bring back the suggestions.
        query.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, query.getWidth() - 2, 5, 0));
        query.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, query.getWidth() - 2, 5, 0));
        assertTrue(Device.runUntil(() -> texts(s).containsAll(List.of("Predlozi", "Marko")), 5000));
        assertEquals("", query.getText().toString());
    }

    @Test
    public void aFollowRequestAnsweredAfterTheSearchChangedLeavesTheNewResults() {
        // The false flag makes Jovana's account differ from the others; the follow below is sent
        // to this account.
        server.createUser("Jovana", "381641234570", false);
        Activity s = search();
        EditText query = (EditText) s.findViewById(R.id.searchView);
        query.setText("jov");
        assertTrue(Device.runUntil(() -> texts(s).contains("Jovana"), 5000));
        row(s, "Jovana").findViewById(R.id.follow_btn).performClick();
        // The query changes while the follow request is still pending.
        query.setText("mar");
        assertTrue(Device.runUntil(() -> texts(s).contains("Marko") && !texts(s).contains("Jovana"), 5000));
        // Waits long enough for the late follow response; it must not bring back the old results,
        // so Marko is still listed.
        Device.settle(500);
        assertTrue(texts(s).contains("Marko"));
    }

    @Test
    public void aFailedSearchEndsLoadingWithoutRows() {
        Activity s = search();
        server.setOffline(true);
        ((EditText) s.findViewById(R.id.searchView)).setText("mar");
        // Waits well past the search while offline, then restores the network before the
        // assertions so later steps run online.
        Device.settle(1500);
        server.setOffline(false);
        assertFalse(texts(s).contains("Marko"));
        // A failed search must hide the loading footer and add no rows.
        assertEquals(View.GONE, s.findViewById(R.id.footer_loading).getVisibility());
    }
}
