/*
 * Callback contract for a request whose successful result is parsed into a JSON object.
 */
package com.evrorix.kbox;

import android.app.Activity;

import org.json.JSONObject;

public interface ApiClientResponse {
    public void onLoading();
    public void onSuccess(JSONObject content);
    public void onError();
    public void onLoaded();
    public Activity getActivity();
}
