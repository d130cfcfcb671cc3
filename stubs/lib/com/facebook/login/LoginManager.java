// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

/**
 * Signs in the one local stand-in profile, and out again.
 */
public class LoginManager {
    public static final String STAND_IN_TOKEN = "fb-local-stand-in-token";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in at once, without the SDK's login activity.
     */
    public LoginResult logIn() {
        Profile.setCurrentProfile(new Profile("1001", "Alex", "Rivera", "alex.rivera@example.com"));
        AccessToken.setCurrentAccessToken(new AccessToken(STAND_IN_TOKEN));
        return new LoginResult();
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
