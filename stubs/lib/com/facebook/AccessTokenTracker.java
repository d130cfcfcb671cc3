// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook;

/**
 * Tracks from construction until stopTracking.
 */
public abstract class AccessTokenTracker {
    public AccessTokenTracker() {
        AccessToken.TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        AccessToken.TRACKERS.remove(this);
    }
}
