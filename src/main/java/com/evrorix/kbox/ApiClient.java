/*
 * Every call follows the same path: the handler's onLoading runs on the calling thread, a fresh
 * ServerRequest is built from Config.Server, and a ServerResponse moves the outcome onto the
 * thread of the handler's activity. post parses the body into a JSONObject, get passes the raw
 * string, and getBitmap passes the bitmap. All three send failures through deliverError. The only
 * shared state is the App, which supplies the session token for headers and handles the logout on
 * an unauthorized answer.
 */
package com.evrorix.kbox;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrorix.util.net.ServerBitmapResponse;
import com.evrorix.util.net.ServerRequest;
import com.evrorix.util.net.ServerResponse;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's requests through one new ServerRequest each, with the session token in a
 * header, and hands the results to the UI thread of the handler's activity: onLoaded first, then
 * onSuccess or onError. A result whose activity is gone is dropped. An unauthorized answer logs
 * the user out.
 */
public class ApiClient {
    /**
     * Read on every call for the session state, and used by deliverError to log the user out.
     */
    private App app;

    public ApiClient(App app) {
        this.app = app;
    }

    /**
     * A new request object per call, so concurrent calls never share one ServerRequest.
     */
    private ServerRequest newRequest() {
        return new ServerRequest(Config.Server.HOST, Config.Server.SCOPE, Config.Server.CONTROLLER,
                Config.Server.PORT, Config.Server.SECURE_PORT, true);
    }

    /**
     * Built at call time, so a request made before login or after logout carries no token; without
     * a session the map is empty rather than holding a null token.
     */
    private HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (app.hasSession()) {
            headers.put(Config.Server.TOKEN_HEADER, app.getAuthToken().getToken());
        }
        return headers;
    }

    private static void onUiThread(Activity activity, Runnable runnable) {
        // With a null activity the runnable never runs, so a handler that got onLoading receives
        // neither onLoaded nor a result.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Hands an error to the UI thread: onLoaded, the logout of an unauthorized answer while there
     * is a session, then onError.
     */
    private void deliverError(final Activity activity, final int responseCode, final Runnable onLoaded, final Runnable onError) {
        onUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // onLoaded comes first so the handler can hide its progress before the logout may
                // move the user away.
                onLoaded.run();
                // A 401 while no session exists, as on the password-reset call, is handled as an
                // ordinary error with no logout.
                if (responseCode == HttpStatus.SC_UNAUTHORIZED && app.hasSession()) {
                    app.authError(activity);
                }
                onError.run();
            }
        });
    }

    public void post(String path, List<NameValuePair> params, boolean isSecure, final ApiClientResponse handler) {
        // Runs synchronously before the request starts, so post must be called where the handler
        // may touch its views, normally the UI thread.
        handler.onLoading();
        // Of the three calls, only post passes getHeaders(); get and getBitmap send no header map
        // and so carry no token.
        newRequest().post(path, isSecure, params, getHeaders(), new ServerResponse() {
            @Override
            public void onSuccess(final String response) {
                onUiThread(handler.getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        handler.onLoaded();
                        JSONObject content;
                        try {
                            content = new JSONObject(response);
                        } catch (JSONException e) {
                            // A body that is not a JSON object, such as an error page sent with a
                            // success status, reaches the handler as onError after onLoaded,
                            // without a logout.
                            handler.onError();
                            return;
                        }
                        handler.onSuccess(content);
                    }
                });
            }

            @Override
            public void onError(int responseCode) {
                // Every failure goes through here whatever its status code; only 401 gets extra
                // handling.
                deliverError(handler.getActivity(), responseCode, handler::onLoaded, handler::onError);
            }
        });
    }

    public void get(String path, List<NameValuePair> params, boolean isSecure, final ApiClientGetResponse handler) {
        handler.onLoading();
        // The body is passed on unparsed, so the handler decides its format.
        newRequest().get(path, isSecure, params, new ServerResponse() {
            @Override
            public void onSuccess(final String response) {
                onUiThread(handler.getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        handler.onLoaded();
                        handler.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(int responseCode) {
                deliverError(handler.getActivity(), responseCode, handler::onLoaded, handler::onError);
            }
        });
    }

    public void getBitmap(String path, List<NameValuePair> params, final ApiClientBitmapResponse handler) {
        handler.onLoading();
        // getBitmap takes no isSecure flag, so the caller cannot choose the secure port for
        // images.
        newRequest().getBitmap(path, params, new ServerBitmapResponse() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                onUiThread(handler.getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        handler.onLoaded();
                        handler.onSuccess(bitmap);
                    }
                });
            }

            @Override
            public void onError(int responseCode) {
                deliverError(handler.getActivity(), responseCode, handler::onLoaded, handler::onError);
            }
        });
    }
}
