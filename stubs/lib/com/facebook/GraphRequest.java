// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers "me" with the signed-in profile, on the main thread after the call returns; null when
 * the token is not the current one. Like the Graph API, it answers the id and name unless the
 * "fields" parameter names others.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Object executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                Profile profile = Profile.getCurrentProfile();
                if (profile != null && accessToken == AccessToken.getCurrentAccessToken()) {
                    try {
                        JSONObject all = new JSONObject().put("id", profile.getId()).put("name", profile.getName())
                                .put("first_name", profile.getFirstName()).put("last_name", profile.getLastName())
                                .put("email", profile.getEmail());
                        me = new JSONObject();
                        for (String field : parameters.getString("fields", "id,name").split(",")) {
                            me.putOpt(field, all.opt(field));
                        }
                    } catch (JSONException e) {
                        throw new FacebookException(e.getMessage());
                    }
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
        // Returns null here; the SDK returns the running GraphRequestAsyncTask.
        return null;
    }
}
