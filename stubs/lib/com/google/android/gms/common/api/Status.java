// Stand-in for Google Play services common api, the client of the cast device stand-in. Holds only what kbox calls.
package com.google.android.gms.common.api;

/**
 * Code 0 is success.
 */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only 0 counts here; Play services also treats negative codes as success.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
