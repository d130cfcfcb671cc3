/*
 * Callback contract for a request whose successful result is plain string content.
 */
package com.evrorix.kbox;

import android.app.Activity;

public interface ApiClientGetResponse {
    public void onLoading();
    public void onSuccess(String content);
    public void onError();
    public void onLoaded();
    public Activity getActivity();
}
