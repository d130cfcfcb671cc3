package com.evrorix.kbox.dao;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evrorix.kbox.R;
import com.evrorix.kbox.adapter.CameraElementListAdapter;
import com.evrorix.kbox.model.CameraElement;

import java.util.ArrayList;

/**
 * The device's cameras; each element's id is its camera index, which is also its list position.
 */
public class CameraElementDataSource {

	public static CameraElementListAdapter getListAdapter(Context context) {
		ArrayList<CameraElement> list = new ArrayList<CameraElement>();
		// With no cameras the adapter is empty.
		int n = Camera.getNumberOfCameras();
		for (int i = 0; i < n; i++) {
			CameraElement el = new CameraElement();
			el.setId(i);
			// Index 0 is shown as camera 1.
			el.setName(context.getString(R.string.camera_name, i + 1));
			list.add(el);
		}
		return new CameraElementListAdapter(context, list);
	}

	/**
	 * Null when the camera can't be opened, for example while another app holds it.
	 */
	public static Camera getCamera(int cameraId, Activity activity) {
		Camera camera = null;
		try {
			// A camera that opens stays held until the caller releases it; until then other apps
			// cannot open it.
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e("Kbox", "camera " + cameraId + " unavailable: " + e.getMessage());
		}
		return camera;
	}
}
