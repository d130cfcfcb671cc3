// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;

/**
 * Shares for the signed-in stand-in profile: the content is kept in the shared list and the
 * callback told of success; signed out, the share fails.
 */
public class ShareDialog {
    public static final ArrayList<ShareContent> SHARED = new ArrayList<ShareContent>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        // Sign-in is required here; the SDK's dialog can share without an access token.
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("not signed in"));
            return;
        }
        SHARED.add(content);
        callback.onSuccess(new Sharer.Result());
    }
}
