/*
 * Callback contract for loading a bitmap, reporting load start, result, failure, completion and
 * owning activity.
 */
package com.evrorix.kbox;

import android.app.Activity;
import android.graphics.Bitmap;

public interface ApiClientBitmapResponse {
    public void onLoading();
    public void onSuccess(Bitmap bitmap);
    public void onError();
    public void onLoaded();
    public Activity getActivity();
}
