/*
 * Drives the first-start welcome screen through every way of leaving it: as a guest, by phone
 * number confirmed with an SMS code (typed or read from an incoming SMS), or by Facebook sign-in,
 * and then through the required-name screen. Helpers chain the steps: welcomeButton starts the app
 * and presses a button, registration waits for the default country, and sendNumber confirms a
 * number until the activation form appears. follow polls the activity stack until the expected
 * screen is on top. The backend is static and reset before each test, and the tests then check
 * roles, countries and names on the server and in TerenApp.
 */
package mobi.eldaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import backend.BackendServer;
import host.AppRunner;
import host.Device;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.Country;

/** Leaving the welcome screen: as a guest, by phone number with its SMS code, or with Facebook; then the name. */
@RunWith(AppRunner.class)
public class RegisterTest {

    static final BackendServer server = BackendServer.start();

    @Before
    public void resetBackend() {
        server.reset();
    }

    /**
     * The one-element array lets the lambda update the current top activity on each poll, so a
     * chain of screens is followed until one of the wanted class is on top. That last activity is
     * returned.
     */
    private static Activity follow(Activity from, Class<?> to) {
        Activity[] top = {from};
        assertTrue(Device.runUntil(() -> to.isInstance(top[0] = Device.onTop(top[0])), 10000));
        return top[0];
    }

    /** The first start's welcome screen, left by one of its two buttons. */
    private static Activity welcomeButton(int button, Class<?> to) {
        Activity welcome = StartTest.startApp();
        Button pressed = (Button) welcome.findViewById(button);
        // Waits until the welcome screen enables the button before clicking it.
        assertTrue(Device.runUntil(pressed::isEnabled, 10000));
        pressed.performClick();
        return follow(welcome, to);
    }

    private static RegisterActivity registration() {
        RegisterActivity register = (RegisterActivity) welcomeButton(R.id.register_btn, RegisterActivity.class);
        EditText country = (EditText) register.findViewById(R.id.country_name_field);
        // Srbija shows that the default country has loaded; number entry and the country picker
        // depend on it.
        assertTrue(Device.runUntil(() -> country.getText().toString().equals("Srbija"), 10000));
        return register;
    }

    private static void sendNumber(RegisterActivity register, String number) {
        ((EditText) register.findViewById(R.id.msisdn)).setText(number);
        register.findViewById(R.id.btn_next).performClick();
        // Gives the confirmation dialog fragment time to be added before it is looked up by tag.
        Device.settle(50);
        DialogFragment confirm = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("confirm_dialog_tag");
        Button send = ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // Checks that the positive button is the continue action, so the click below sends the
        // number.
        assertEquals(register.getString(R.string.btn_continue), send.getText().toString());
        send.performClick();
        // The activation form becomes visible only after the number is accepted, so later
        // code-entry steps can rely on it.
        assertTrue(Device.runUntil(() -> register.findViewById(R.id.activate_form).getVisibility() == View.VISIBLE, 10000));
    }

    /** A GSM SMS-DELIVER PDU from an international number, its text in the 7-bit default alphabet. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not octets; for example, the 11 digits of 38761000000
        // give 11.
        pdu.write(from.length());
        pdu.write(0x91);
        // Packs two digits per byte with the second digit in the high nibble. An odd count pads
        // the last byte with 0xF, so 38761000000 becomes 0x83, 0x67, 0x01, 0x00, 0x00, 0xF0.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x62, 0x21, 0x51, 0x02, 0x00, 0x00, 0x00}, 0, 7);
        // The user data length counts characters (septets), not the bytes written after it.
        pdu.write(text.length());
        int bits = 0;
        int pending = 0;
        for (char c : text.toCharArray()) {
            // Each character contributes 7 bits above those still pending, and every full byte is
            // then flushed low-end first. After two characters, bits is 14: one byte is written
            // and 6 bits remain.
            pending |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, pending >>>= 8) {
                pdu.write(pending & 0xFF);
            }
        }
        // Writes the leftover bits of a final partial byte; without this step the last character
        // would be cut short.
        if (bits > 0) {
            pdu.write(pending);
        }
        return pdu.toByteArray();
    }

    @Test
    public void skipBrowsesAsAGuestAndMembersOnlyActionsAskForRegistration() {
        // Another member's post gives the guest home feed something to show.
        server.createPost(server.createUser("Marko", "381641111111", true), "Gol u 90. minutu!", null);
        HomeActivity home = (HomeActivity) welcomeButton(R.id.skip_register_btn, HomeActivity.class);

        // The token the guest received must belong to a server account with the anonymous role.
        assertEquals("ANONYMOUS", server.userView(server.userOf(TerenApp.getApp().getToken())).get("role"));
        assertTrue(Device.runUntil(() -> Device.visibleTexts(home.getWindow().getDecorView()).contains("Gol u 90. minutu!"), 10000));
        // Each member-only action on the post must send the guest to registration. Home stays
        // underneath, so following from it works for every button.
        for (int button : new int[] {R.id.toggle_post_button, R.id.share_post_button, R.id.comment_post_button}) {
            home.findViewById(button).performClick();
            follow(home, RegisterActivity.class);
        }
    }

    @Test
    public void whenTheServerFindsNoCountryTheWelcomeSaysSoAndStaysUsable() {
        // An unknown region code makes the server's default-country lookup fail.
        server.setDefaultCountry("XX");
        Activity welcome = StartTest.startApp();
        Button register = (Button) welcome.findViewById(R.id.register_btn);
        assertTrue(Device.runUntil(register::isEnabled, 10000));
        register.performClick();
        assertTrue(Device.runUntil(() -> welcome.getString(R.string.common_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        Device.settle(100);
        // On failure, the pre-registration dialog must not open, and the welcome screen must stay
        // open for another try.
        assertNull(((WelcomeActivity) welcome).getSupportFragmentManager().findFragmentByTag("preregister_dialog"));
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void numberFromAnotherCountryIsActivatedByTheSmsCode() {
        RegisterActivity register = registration();
        register.findViewById(R.id.country_name_field).performClick();
        Device.settle(50);
        DialogFragment dialog = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("select_country_tag");
        ListView countries = (ListView) dialog.getDialog().findViewById(R.id.countryList);
        assertTrue(Device.runUntil(() -> countries.getCount() > 0, 10000));
        // Clicks every row whose region code is BA, passing the position as the item id.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((Country) countries.getItemAtPosition(i)).regionCode.equals("BA")) {
                countries.performItemClick(null, i, i);
            }
        }
        assertEquals("Bosna i Hercegovina", ((EditText) register.findViewById(R.id.country_name_field)).getText().toString());
        // Choosing a country replaces the number field with that country's dialling prefix.
        assertEquals("+387", ((EditText) register.findViewById(R.id.msisdn)).getText().toString());

        sendNumber(register, "+387061234567");
        // The code is stored under the normalised number: the prefix digits without the plus and
        // without the leading 0, so +387061234567 becomes 38761234567.
        String code = server.lastActivationCode("38761234567");
        // The SMS comes from a different sender than the user's number. The extras hold a 3GPP PDU
        // carrying the code inside free text, which the screen must pick out.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("38761000000", "Tvoj kod je " + code)}).putExtra("format", "3gpp");
        register.sendBroadcast(sms);

        follow(register, UpdateNameActivity.class);
        assertEquals("USER", server.userView(server.userOf(TerenApp.getApp().getToken())).get("role"));
        // The activated account's country must be the one picked in the dialog, not the default.
        assertEquals("BA", ((java.util.Map<?, ?>) server.userView(server.userOf(TerenApp.getApp().getToken())).get("country")).get("regionCode"));
    }

    @Test
    public void aCountryListThatFailsToLoadIsToldAndAskedForAgainOnTheNextTap() {
        RegisterActivity register = registration();
        server.setOffline(true);
        try {
            // With the backend offline, tapping the country field must end in a network-error
            // toast instead of the picker.
            register.findViewById(R.id.country_name_field).performClick();
            assertTrue(Device.runUntil(() -> ShadowToast.showedToast(register.getString(R.string.network_error)), 10000));
        } finally {
            // Going back online in finally makes the retry below run online even if the wait above
            // fails.
            server.setOffline(false);
        }
        Device.settle(50);
        // A failed load must leave no empty picker behind, so the next tap has to request the list
        // again.
        assertNull(register.getSupportFragmentManager().findFragmentByTag("select_country_tag"));

        register.findViewById(R.id.country_name_field).performClick();
        Device.settle(50);
        DialogFragment dialog = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("select_country_tag");
        ListView countries = (ListView) dialog.getDialog().findViewById(R.id.countryList);
        assertTrue(Device.runUntil(() -> countries.getCount() > 0, 10000));
    }

    @Test
    public void anEmptyNumberAndAWrongCodeAreRefusedAndTheTypedCodeActivates() {
        RegisterActivity register = registration();
        EditText msisdn = (EditText) register.findViewById(R.id.msisdn);
        // Pressing next with an empty number field puts a validation error on the field without
        // sending anything.
        register.findViewById(R.id.btn_next).performClick();
        assertEquals(register.getString(R.string.error_check_cellphone), msisdn.getError().toString());

        sendNumber(register, "+381641234567");
        EditText code = (EditText) register.findViewById(R.id.activation_code);
        // Picks whichever of two codes differs from the real one, so this attempt is always wrong.
        code.setText("0000".equals(server.lastActivationCode("381641234567")) ? "1111" : "0000");
        register.findViewById(R.id.btn_activate).performClick();
        assertTrue(Device.runUntil(() -> register.getString(R.string.code_msg).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused code must not sign anyone in.
        assertNull(TerenApp.getApp().getCurrentUser());

        code.setText(server.lastActivationCode("381641234567"));
        register.findViewById(R.id.btn_activate).performClick();
        follow(register, UpdateNameActivity.class);
        assertEquals("USER", TerenApp.getApp().getCurrentUser().role);
    }

    @Test
    public void facebookSignInRegistersWithItsTokenAndAsksForTheName() {
        RegisterActivity register = registration();
        register.findViewById(R.id.facebook_button).performClick();

        follow(register, UpdateNameActivity.class);
        long me = server.userOf(TerenApp.getApp().getToken());
        assertEquals("USER", server.userView(me).get("role"));
        // The Facebook sign-in creates the account with an email under the facebook.example
        // domain.
        assertTrue(((String) server.userView(me).get("email")).endsWith("@facebook.example"));
    }

    @Test
    public void theNameIsRequiredThenSavedAndHomeOpens() {
        // A signed-in user with an empty name makes the app open the name screen at start instead
        // of home.
        long me = server.createUser("", "381641234567", true);
        Device.signIn(me, "");
        UpdateNameActivity update = (UpdateNameActivity) StartTest.startApp();
        EditText name = (EditText) update.findViewById(R.id.update_username);
        update.findViewById(R.id.update_profile_btn).performClick();
        assertEquals(update.getString(R.string.update_name_empty), name.getError().toString());

        name.setText("Ana Anić");
        update.findViewById(R.id.update_profile_btn).performClick();
        follow(update, HomeActivity.class);
        // The new name is checked on both the server and the locally held current user.
        assertEquals("Ana Anić", server.userView(me).get("name"));
        assertEquals("Ana Anić", TerenApp.getApp().getCurrentUser().name);
    }

    @Test
    public void aRejectedSessionOnAnyScreenLogsOutToWelcome() {
        long me = server.createUser("Ana", "381641234567", true);
        Device.signIn(me, "Ana");
        // The account exists, but the token is replaced with one the backend rejects, so any
        // request from home fails.
        TerenApp.getApp().setToken("expired");
        Activity home = Device.launch(new Intent(TerenApp.getApp(), HomeActivity.class)).get();
        assertTrue(Device.runUntil(() -> ((HomeActivity) home).getSupportFragmentManager().findFragmentByTag("force_logout_dialog") != null, 10000));
        Device.settle(50);
        AlertDialog notice = (AlertDialog) ((DialogFragment) ((HomeActivity) home).getSupportFragmentManager()
                .findFragmentByTag("force_logout_dialog")).getDialog();
        assertTrue(Device.visibleTexts(notice.getWindow().getDecorView()).contains("Izlogovan si!"));
        // Confirming the notice must clear the token and the current user and return to the
        // welcome screen.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        follow(home, WelcomeActivity.class);
        assertNull(TerenApp.getApp().getToken());
        assertNull(TerenApp.getApp().getCurrentUser());
    }
}
