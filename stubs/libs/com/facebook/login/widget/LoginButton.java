/* Stand-in for the Facebook SDK (com.facebook.login.widget), which is not served: a click signs in
 * at once on the device: a new token and user id become the current AccessToken and are passed to
 * the registered callback's onSuccess. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (getText().length() == 0) {
            setText("Prijava preko Facebooka");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UUID id = UUID.randomUUID();
                AccessToken token = new AccessToken(id.toString().replace("-", ""),
                        Long.toString(id.getMostSignificantBits() & Long.MAX_VALUE));
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /** The stand-in's sign-in grants whatever is asked for. */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The callback manager is ignored here; the SDK routes the sign-in result through it in
     * onActivityResult, while this stub calls the callback straight from the click.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
