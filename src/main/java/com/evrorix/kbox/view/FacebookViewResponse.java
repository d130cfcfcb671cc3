/*
 * Callbacks a parent implements for the Facebook login view: progress states, login outcome and
 * logout.
 */
package com.evrorix.kbox.view;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Facebook login button handlers
 */
public interface FacebookViewResponse {
    void loading();
    void success(LoginResult result);
    void error(FacebookException exception);
    void cancel();
    void logout();
    void loaded();
}
