/*
 * Callback the image GET task uses: a decoded bitmap, or a status.
 */
package com.evrorix.util.net;

import android.graphics.Bitmap;

public interface ServerBitmapResponse {
	public void onSuccess(Bitmap responseBmp);
	public void onError(int responseCode);
}
