// Stand-in for the Facebook Android SDK (a sign-in and share service): it can't be had here. Holds only what kbox calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
