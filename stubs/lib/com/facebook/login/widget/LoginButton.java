// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * A click signs the stand-in profile in and hands the result to the registered callback; a click
 * while signed in signs out.
 */
public class LoginButton extends Button implements View.OnClickListener {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Ignored here, as are read permissions; the SDK starts its login from this fragment.
     */
    public void setFragment(Fragment fragment) {
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        } else {
            LoginResult result = LoginManager.getInstance().logIn();
            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }
}
