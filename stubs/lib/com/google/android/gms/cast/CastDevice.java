// Stand-in for Google Play services cast: one cast device, as none can be had here; nothing is rendered. Holds only what kbox calls.
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * A cast device, carried in a Bundle by id and name.
 */
public class CastDevice {
    private static final String KEY_ID = "cast_device_id";
    private static final String KEY_NAME = "cast_device_friendly_name";

    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Null when the bundle holds no device.
     */
    public static CastDevice getFromBundle(Bundle bundle) {
        if (bundle == null || bundle.getString(KEY_ID) == null) {
            return null;
        }
        return new CastDevice(bundle.getString(KEY_ID), bundle.getString(KEY_NAME));
    }

    public void putInBundle(Bundle bundle) {
        bundle.putString(KEY_ID, deviceId);
        bundle.putString(KEY_NAME, friendlyName);
    }
}
