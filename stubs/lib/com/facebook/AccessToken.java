// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook;

import java.util.ArrayList;

/**
 * The current token, or null while signed out. Changing it tells every tracker.
 */
public class AccessToken {
    private static AccessToken current;
    static final ArrayList<AccessTokenTracker> TRACKERS = new ArrayList<AccessTokenTracker>();

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Trackers hear at once here; the SDK notifies them through a broadcast.
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(TRACKERS)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}
