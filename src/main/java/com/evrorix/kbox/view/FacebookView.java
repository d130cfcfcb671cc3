package com.evrorix.kbox.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;

import java.util.Arrays;

/**
 * Facebook login button with profile
 */
public class FacebookView extends RelativeLayout {
    /**
     * Facebook library manager
     */
    private CallbackManager manager;

    /**
     * View which contain profile image and name
     * will be hidden on logged out situation
     */
    private RelativeLayout loggedInView;

    /**
     * Profile image view
     */
    private ImageView profilePicture;

    /**
     * Profile name
     */
    private TextView fbName;

    /**
     * Facebook login button
     */
    private LoginButton loginButton;

    /**
     * Fragment object on which facebook login view is returned
     */
    private Fragment fragment;

    /**
     * Facebook login handlers
     */
    private FacebookViewResponse handler;

    /**
     * Track the current access token
     */
    private AccessTokenTracker tracker;
    
    /**
     * Only inflates; setView must be called before setProfile or any login callback, since the
     * child views and the manager are bound there.
     */
    public FacebookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_facebook, this);
    }

    /**
     * Set current profile
     * @param profile the profile
     */
    public void setProfile(Profile profile){
        // Needs setView first, otherwise the fields are null and this throws.
        loggedInView.setVisibility(VISIBLE);
        fbName.setText(profile.getName());

        // Asks for a 50x50 profile picture.
        Uri profilePictureUri = profile.getProfilePictureUri(50, 50);
        App.getImageLoader(profilePicture, profilePictureUri).load();
    }

    /**
     * Get Facebook callback manager
     * @return the facebook callback manager
     */
    public CallbackManager getManager() {
        return manager;
    }

    /**
     * Track the current access token
     * @return the facebook access token
     */
    public AccessTokenTracker getTracker(){
        return tracker;
    }

    /**
     * Get users email
     * @param accessToken Facebook access token
     * @param callback receives the user's data
     */
    public void getUserEmail(AccessToken accessToken, GraphRequest.GraphJSONObjectCallback callback){
        /* make the API call */
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken, callback
        );
        // The "me" request answers only the id and name unless the email is asked for.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        // Asynchronous: the callback runs later, not before this method returns.
        request.executeAsync();
    }

    /**
     * Extract the parents response handler
     * @param handler response handler
     * @param fragment the fragment on witch the view will be added
     */
    public void setView(FacebookViewResponse handler, Fragment fragment){
        this.fragment = fragment;
        this.handler = handler;
        // Every call builds a new callback manager and tracker, replacing the old ones.
        init(this);
    }

    /**
     * Find elements and set facebook button
     * @param view the parent view
     */
    private void init(View view){
        // The hosting fragment must pass its activity results to this manager, see getManager, or
        // login callbacks never fire.
        manager = CallbackManager.Factory.create();
        loggedInView = (RelativeLayout) view.findViewById(R.id.fbLoggedInView);
        profilePicture = (ImageView) view.findViewById(R.id.fbProfilePicture);
        fbName = (TextView) view.findViewById(R.id.fbName);

        initLoginButton(view);
        initTracker();
    }

    /**
     * Init login button
     * @param view the parent view
     */
    private void initLoginButton(View view){
        // Bind facebook login button
        loginButton = (LoginButton) view.findViewById(R.id.fbLoginButton);
        // Login result is delivered to this fragment's onActivityResult rather than the
        // activity's.
        loginButton.setFragment(fragment);

        // Define facebook required permissions
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Register the callbacks
        loginButton.registerCallback(manager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                success(loginResult);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                error(exception);
                            }

                            @Override
                            public void onCancel() {
                                cancel();
                            }
                        }
        );
    }

    /**
     * Init access token listener
     */
    private void initTracker(){
        // Access token listener
        tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                tokenChange(oldAccessToken, newAccessToken);
            }
        };
    }

    /**
     * On current access token change
     * @param old old AcessToken object
     * @param token new AccessToken object
     */
    private void tokenChange(AccessToken old, AccessToken token){
        // A null new token means logout; a token refresh or a new login changes nothing here.
        if (token == null) {
            reset();
            // Unlike the other callbacks this one does not check for null, so a handler must be
            // set before the token can change.
            handler.logout();
        }
    }

    /**
     * Facebook login success
     * @param result the result containing the data
     */
    private void success(LoginResult result){
        if (handler != null) {
            handler.success(result);
        }
    }

    /**
     * Facebook login error
     * @param error the error object
     */
    private void error(FacebookException error){
        if (handler != null) {
            // Errors are logged only when a handler is set.
            Log.e("Kbox", error.toString());
            handler.error(error);
        }
    }

    /**
     * Facebook login cancel
     */
    private void cancel(){
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * Reset the view states
     */
    private void reset(){
        // Hides the profile block and clears name and picture, so nothing from the last user stays
        // shown.
        loggedInView.setVisibility(GONE);
        fbName.setText(null);
        profilePicture.setImageDrawable(null);
    }

}
