/*
 * Rebuilds each incoming SMS body from its PDUs and takes the last stand-alone four-digit number
 * in it. When the activation field of the given RegisterActivity is showing, the code is written
 * there, stored, and activation started through RegisterActivity's static helpers. Messages
 * without such a number, or arriving while another form is shown, change nothing.
 */
package mobi.eldaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the activation code from an incoming SMS while the activation form is shown: the last
 * group of exactly four digits in the message. The code is put into the code field and stored,
 * and activation starts as if the user had typed it.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * The lookarounds stop matches inside longer numbers. In "Code 1234, ref 987654" only 1234
     * matches, and "12345" gives no match.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    final RegisterActivity activity;

    public SmsReceiver(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // "pdus" is the standard SMS_RECEIVED extra, and without it there is nothing to read.
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        // A long SMS arrives in parts; the body is their texts joined.
        StringBuilder body = new StringBuilder();
        // The format extra tells 3GPP PDUs from 3GPP2 PDUs. Only the two-argument createFromPdu,
        // available from API 23, uses it.
        String format = intent.getStringExtra("format");
        for (Object pdu : pdus) {
            SmsMessage message;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                message = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                message = SmsMessage.createFromPdu((byte[]) pdu);
            }
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }

        String code = null;
        Matcher matcher = CODE.matcher(body);
        // The last match wins. For example, a body of "1111 then 2222" yields 2222.
        while (matcher.find()) {
            code = matcher.group();
        }
        EditText codeField = RegisterActivity.getActivationCodeField(activity);
        // Only the activation form shows the code field; other messages are left alone.
        if (code != null && inVisibleForm(codeField)) {
            codeField.setText(code);
            RegisterActivity.setActivationCode(activity, code);
            RegisterActivity.activate(activity);
        }
    }

    /**
     * True when the view and its parents up to the content view are visible. The window itself is
     * not looked at: the code may arrive while the user is reading the SMS in another app.
     */
    private static boolean inVisibleForm(View view) {
        View v = view;
        while (v != null && v.getId() != android.R.id.content) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            // The walk stops at the content view, or at a parent that is not a View, such as the
            // view root.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return true;
    }
}
