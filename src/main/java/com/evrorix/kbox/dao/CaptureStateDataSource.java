package com.evrorix.kbox.dao;

import android.os.Bundle;

import com.evrorix.kbox.model.CaptureState;

/**
 * Keeps the capture state in the saved state, beside the media state and element keys.
 */
public class CaptureStateDataSource {

	public static final String COLUMN_CAMERA_ID = "capture_state_camera_id";
	public static final String COLUMN_IS_CAPTURING = "capture_state_is_capturing";

	public static CaptureState getData(Bundle b) {
		CaptureState el = new CaptureState();
		// A missing key reads as camera -1 and not capturing, so a bundle that never held a
		// capture state restores an idle one.
		el.setCameraId(b.getInt(COLUMN_CAMERA_ID, -1));
		el.setCapturing(b.getBoolean(COLUMN_IS_CAPTURING, false));
		return el;
	}

	public static Bundle getBundle(CaptureState el, Bundle b) {
		b.putInt(COLUMN_CAMERA_ID, el.getCameraId());
		b.putBoolean(COLUMN_IS_CAPTURING, el.isCapturing());
		return b;
	}
}
