// Stand-in for Google Play services common api (the client of the cast device stand-in): it can't be had here. Holds only what kbox calls.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
