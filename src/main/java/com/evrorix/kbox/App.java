/*
 * A single shared instance holds the current context, the login token and user, the API client and
 * cached analytics trackers. The first getInstance call builds it: stored auth data is read from
 * the local database, a default user stands in when there is no valid token, and then the API
 * client is created. Every later getInstance call rebinds the stored context and
 * Config.sharedContext to the caller, and static helpers such as getLang and getPackageName read
 * that shared context. Request methods only forward to the API client, while logout wipes stored
 * login data, resets to the default user and returns to the main activity.
 */
package com.evrorix.kbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.evrorix.kbox.activity.MainActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.activity.SessionActivity;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.dao.QueueElementDataSource;
import com.evrorix.kbox.dao.TokenDataSource;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.model.Token;
import com.evrorix.kbox.util.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

public class App {
    /**
     * Keys for the tracker cache; getTracker creates a tracker only for APP_TRACKER.
     */
    public enum TrackerName {
        APP_TRACKER,
    }

    public static final int DEVICE_TYPE = 4;
    public static final int MIN_SDK_CARD = 14;

    /**
     * Set by the constructor itself, so building an App directly replaces the instance that
     * getInstance hands out.
     */
    private static App _self;
    /**
     * Overwritten on each getInstance call, so it holds the most recent caller's context;
     * analytics and system service lookups use it.
     */
    private Context context;
    /**
     * A null token means no session, which is exactly what hasSession tests.
     */
    private Token authToken;
    private AppUser appUser;
    private ApiClient client;
    /**
     * Filled lazily by getTracker, one tracker per enum key.
     */
    private HashMap<TrackerName, Tracker> trackers;

    /**
     * Auth data must be loaded before the API client is created, because the client is built last
     * and receives this fully initialised instance.
     */
    public App(Context context) {
        _self = this;
        setContext(context);
        Config.sharedContext = context;
        trackers = new HashMap<TrackerName, Tracker>();
        initAppUser(context);
        initApiClient();
    }

    /**
     * Synchronized so two threads asking at once cannot each create and store a tracker for the
     * same key; the local dispatch period of one second is set only when a new tracker is built.
     */
    synchronized private Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.setLocalDispatchPeriod(1);
            if (trackerId == TrackerName.APP_TRACKER) {
                Tracker t = analytics.newTracker("UA-XXXXXXXX-1");
                trackers.put(trackerId, t);
            }
        }
        return trackers.get(trackerId);
    }

    private Tracker getAppTracker() {
        return getTracker(TrackerName.APP_TRACKER);
    }

    /**
     * The event value is always the R.integer.device resource, never a number supplied by the
     * caller.
     */
    private Map<String, String> getParams(String category, String action, String label) {
        return new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .setValue(context.getResources().getInteger(R.integer.device))
            .build();
    }

    /**
     * String resource ids are resolved through the stored context, so an unknown id throws
     * Resources.NotFoundException.
     */
    private Map<String, String> getParams(int categoryId, int actionId, String label) {
        return getParams(
                context.getString(categoryId),
                context.getString(actionId),
                label
        );
    }

    private Map<String, String> getParams(int categoryId, int actionId, int labelId) {
        return getParams(
                context.getString(categoryId),
                context.getString(actionId),
                context.getString(labelId)
        );
    }

    /**
     * Builds an empty screen view hit; sendScreen puts the screen name on the tracker before
     * sending it.
     */
    private Map<String, String> getScreenParams() {
        return new HitBuilders.AppViewBuilder().build();
    }

    public void sendEvent(int categoryId, int actionId, int labelId) {
        Tracker t = getAppTracker();
        Map<String, String> params = getParams(categoryId, actionId, labelId);
        t.send(params);
    }

    public void sendEvent(int categoryId, int actionId, String label) {
        Tracker t = getAppTracker();
        Map<String, String> params = getParams(categoryId, actionId, label);
        t.send(params);
    }

    public void sendScreen(int screenId) {
        Tracker t = getAppTracker();
        // The screen name stays on the tracker, so later hits sent through it also carry this name
        // until it is changed.
        t.setScreenName(context.getString(screenId));
        t.send(getScreenParams());
    }

    /**
     * A stored token counts only when a stored user also exists; an orphan token is deleted so the
     * next start does not load it again.
     */
    private void initAppUser(Context context) {
        TokenDataSource dao = new TokenDataSource(context);
        Token authToken = null;
        AppUser appUser = null;
        try {
            dao.open();
            AppUserDataSource adao = new AppUserDataSource(context, dao);
            authToken = dao.getToken();
            if (null != authToken) {
                appUser = adao.getUser();
                if (null == appUser) {
                    dao.deleteTokens();
                    authToken = null;
                }
            }
        } catch (SQLException e) {
            authToken = null;
            Log.e("Kbox", e.getMessage());
        } finally {
            // Closed on both success and failure paths.
            dao.close();
        }
        // Example: a token is found but getUser returns null, so tokens are deleted, authToken
        // becomes null, the default user is loaded, and hasSession later returns false.
        if (null == authToken) {
            appUser = AppUserDataSource.getDefaultUser(context);
        }
        setAuthData(authToken, appUser);
    }

    /**
     * Checks the context passed in, not the stored one.
     */
    public boolean hasAppPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(
                context, permission
                ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * activityResult is the request code that comes back to the activity's permission result
     * callback.
     */
    public void requestAppPermission(Activity context, String permission, int activityResult) {
        ActivityCompat.requestPermissions(context, new String[]{permission}, activityResult);
    }

    public static boolean isChromeCastCapable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * URLEncoder writes spaces as plus signs, so "a b&c" becomes "a+b%26c"; if UTF-8 were
     * unsupported the input would come back unchanged.
     */
    public static String encode(String val) {
        try {
             val = URLEncoder.encode(val, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return val;
    }

    public static Uri getImageUri(String path) {
        return Uri.parse(getImageUrl(path));
    }

    /**
     * The path is appended without encoding, so "img/1.jpg" gives http, the media host, a colon,
     * the media port, then "/media/img/1.jpg", and a leading slash in the path yields a double
     * slash.
     */
    public static String getImageUrl(String path) {
        String url = new String();
        url += "http://";
        url += Config.Server.MEDIA_HOST;
        url += ":" + Config.Server.MEDIA_PORT;
        url += "/media";
        url += "/"+path;
        return url;
    }

    /**
     * Only constructs the loader for the built media URL and returns it to the caller.
     */
    public static ImageLoader getImageLoader(ImageView imageView, String path) {
        String url = getImageUrl(path);
        ImageLoader loader = new ImageLoader(imageView, url);
        return loader;
    }

    public static ImageLoader getImageLoader(ImageView imageView, Uri path) {
        ImageLoader loader = new ImageLoader(imageView, path.toString());
        return loader;
    }

    /**
     * Gives just the language code of the current locale, for example "en", and needs
     * Config.sharedContext to be set by the constructor or getInstance first.
     */
    public static String getLang() {
        Locale el = Config.sharedContext.getResources().getConfiguration().locale;
        String lang = el.getLanguage();
        return lang;
    }

    public static String getPackageName() {
        return Config.sharedContext.getPackageName();
    }

    /**
     * The telephony id is looked up through the stored context, while the ANDROID_ID fallback uses
     * the context passed in; the fallback applies when the telephony id is null or empty.
     */
    public String getDeviceId(Context context) {
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String uuid = manager.getDeviceId();
        if (null == uuid || uuid.length() == 0) {
            uuid = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
            );
        }
        return uuid;
    }

    private void initApiClient() {
        setClient(new ApiClient(this));
    }

    public void startRootActivity(Activity context) {
        Intent intent = new Intent(context, RootActivity.class);
        context.startActivity(intent);
    }

    public void startSessionActivity(Activity context, int view) {
        Intent intent = new Intent(context, SessionActivity.class);
        // The caller's view number travels as an int extra under SessionActivity.INTENT_VIEW_KEY.
        intent.putExtra(
                SessionActivity.INTENT_VIEW_KEY,
                view
        );
        context.startActivity(intent);
    }

    public void startMainActivity(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * logout runs first and starts the main activity; the toast uses the application context, so
     * it still appears after that switch.
     */
    public void authError(Activity activity) {
        String msg = activity.getString(R.string.auth_error);
        logout(activity);
        showToast(activity, msg);
    }

    /**
     * Results on failure stay at zero, giving a point of (0, 0).
     */
    public Point getScreenResolution(Context context) {
        int width = 0;
        int height = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        try {
            // From API 17 the full display size is divided by the rounded density, so 1080x1920 at
            // density 2.625 rounds to 3 and gives 360x640, roughly in dp units.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(metrics);
                int density = Math.round(metrics.density);
                width = metrics.widthPixels/density;
                height = metrics.heightPixels/density;
            } else {
                // Older platforms only expose the raw size through hidden methods
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    width = (Integer) mGetRawW.invoke(display);
                    height = (Integer) mGetRawH.invoke(display);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Point point = new Point(width, height);
        return point;
    }

    /**
     * Posts default to secure.
     */
    public void post(String path, List<NameValuePair> params, ApiClientResponse responseHandler) {
        post(path, params, true, responseHandler);
    }

    public void post(String path, List<NameValuePair> params, boolean isSecure, ApiClientResponse responseHandler) {
        getClient().post(path, params, isSecure, responseHandler);
    }

    /**
     * Unlike post, a plain get defaults to not secure.
     */
    public void get(String path, List<NameValuePair> params, ApiClientGetResponse responseHandler) {
        get(path, params, false, responseHandler);
    }

    public void get(String path, List<NameValuePair> params, boolean isSecure, ApiClientGetResponse responseHandler) {
        getClient().get(path, params, isSecure, responseHandler);
    }

    /**
     * Bitmap requests take no secure flag here.
     */
    public void getBitmap(String path, List<NameValuePair> params, ApiClientBitmapResponse responseHandler) {
        getClient().getBitmap(path, params, responseHandler);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The instance is created on the first call only, but every call makes the argument the stored
     * context and Config.sharedContext.
     */
    public static App getInstance(Context activity) {
        if (null == _self) {
            _self = new App(activity);
        }
        _self.setContext(activity);
        Config.sharedContext = activity;
        return _self;
    }

    public boolean hasSession() {
        return getAuthToken() != null;
    }

    /**
     * All three stores are cleared through the one connection opened by the token data source,
     * then memory is reset to the default user.
     */
    public static void logout(Activity activity) {
        TokenDataSource dao = new TokenDataSource(activity);
        try {
            dao.open();
            AppUserDataSource adao = new AppUserDataSource(activity, dao);
            QueueElementDataSource qdao = new QueueElementDataSource(activity, dao);
            dao.deleteTokens();
            adao.deleteAll();
            qdao.deleteAll();
            App app = App.getInstance(activity);
            AppUser appUser = AppUserDataSource.getDefaultUser(activity);
            app.setAuthData(null, appUser);
        } catch (SQLException e) {
            Log.e("Kbox", e.getMessage());
            databaseError(activity);
        } finally {
            dao.close();
            LoginManager.getInstance().logOut();
            App.getInstance(activity).startMainActivity(activity);
        }
    }

    /**
     * Only writes a log line; nothing is shown to the user.
     */
    public static void serverError(Context c) {
        Log.e("Kbox", "server error");
    }

    public static void databaseError(Context c) {
        showToast(c, c.getString(R.string.database_error));
    }

    /**
     * The application context is used so the toast does not depend on the calling activity staying
     * alive.
     */
    public static void showLongToast(Context c, CharSequence text) {
        Context ctx = c.getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(ctx, text, duration);
        toast.show();
    }

    public static void showToast(Context c, CharSequence text) {
        Context ctx = c.getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(ctx, text, duration);
        toast.show();
    }

    /**
     * Only the in-memory fields change here; nothing is written to the database.
     */
    public void setAuthData(Token token, AppUser user) {
        setAuthToken(token);
        setAppUser(user);
    }

    public Token getAuthToken() {
        return authToken;
    }

    public void setAuthToken(Token authToken) {
        this.authToken = authToken;
    }

    public ApiClient getClient() {
        return client;
    }

    public void setClient(ApiClient client) {
        this.client = client;
    }

    public AppUser getAppUser() {
        return appUser;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    /**
     * Returns the live cache map that getTracker fills.
     */
    public HashMap<TrackerName, Tracker> getTrackers() {
        return trackers;
    }

    public void setTrackers(HashMap<TrackerName, Tracker> trackers) {
        this.trackers = trackers;
    }
}
