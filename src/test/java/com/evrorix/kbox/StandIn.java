package com.evrorix.kbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.widget.EditText;

import com.evrorix.kbox.server.KboxServer;

import com.evrorix.kbox.activity.MainActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.activity.SessionActivity;
import com.facebook.login.LoginManager;

import mx.openpay.android.Openpay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

/**
 * The server stand-in for the tests, one per JVM on free loopback ports that the app's settings
 * are pointed at, and a wait that runs the main looper while the app's requests are answered.
 */
public final class StandIn {
    /**
     * Shared by every test in the JVM and never stopped, so users registered by one test are still
     * there in later tests.
     */
    private static KboxServer server;

    /** The server stand-in, started on first use. */
    public static synchronized KboxServer server() throws Exception {
        if (server == null) {
            // The ports are 0 and 0, so the system picks free ones.
            server = new KboxServer("stubs/catalogue.json").start(0, 0);
        }
        // The ports are written on every call, not only the first, so serverDown(false) and any
        // later test get them back.
        Config.Server.PORT = server.getPort();
        Config.Server.SECURE_PORT = server.getSecurePort();
        // Media is served from the plain port.
        Config.Server.MEDIA_PORT = server.getPort();
        return server;
    }

    /**
     * Starts a test: the server stand-in, and the app afresh, since its singleton and the library
     * stand-ins outlive a test.
     */
    public static KboxServer start() throws Exception {
        server();
        // The library state is reset before the new App is built, so the App starts with no
        // Facebook login, no payments and no refused cards.
        LoginManager.getInstance().logOut();
        Openpay.setAcceptsPayments(false);
        server.refuseCards(null);
        // Selecting the default route drops any route an earlier test left selected.
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getDefaultRoute().select();
        // Creating App anew replaces the singleton that outlives a test.
        new App(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Registers a user (password secret1) on the server, as another device would. */
    public static void register(String mail) throws Exception {
        // Calls start(), which resets the app, so a test must call register before the rest of its
        // setup.
        start();
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("app_user[name]", "Ana"));
        form.add(new BasicNameValuePair("app_user[last_names]", "Lopez"));
        form.add(new BasicNameValuePair("app_user[mail]", mail));
        form.add(new BasicNameValuePair("app_user[password]", "secret1"));
        form.add(new BasicNameValuePair("app_user[password_confirmation]", "secret1"));
        form.add(new BasicNameValuePair("app_user[terms_and_conditions]", "1"));
        // Posted outside the app, so no session is stored on the device.
        post("/users/create.json", form);
    }

    /** Registers a user and logs in from the start. */
    public static RootActivity loggedIn(String mail) throws Exception {
        register(mail);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.mainLoginBtn).performClick();
        SessionActivity session = next(main, SessionActivity.class);
        type(session, R.id.loginMail, mail);
        type(session, R.id.loginPassword, "secret1");
        session.findViewById(R.id.loginBtn).performClick();
        // RootActivity is looked up only after the login screen has finished.
        waitFor(() -> session.isFinishing());
        RootActivity root = next(session, RootActivity.class);
        // getContent is null until the first section is shown.
        waitFor(() -> root.getContent() != null);
        return root;
    }

    /** Registers a user, with a subscription to that plan where it is above 0, logs in and opens a drawer section. */
    public static RootActivity loggedIn(String mail, long planId, int section) throws Exception {
        register(mail);
        // A plan id of 0 or below skips the subscription.
        if (planId > 0) {
            // The subscription is added on the server before the login.
            server.subscribe(mail, planId);
        }
        RootActivity root = loggedIn(mail);
        open(root, section);
        return root;
    }

    /** Enters from the start as the default user. */
    public static RootActivity enter() throws Exception {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.mainEnterBtn).performClick();
        RootActivity root = next(main, RootActivity.class);
        waitFor(() -> root.getContent() != null);
        return root;
    }

    public static void open(RootActivity root, int position) throws Exception {
        root.onNavigationDrawerItemSelected(position);
        // Waits for both the section index and its content, so a stale fragment from the old
        // section is not taken.
        waitFor(() -> root.getActiveSection() == position && root.getContent() != null);
    }

    /** Makes the server unreachable for the app's secure posts, or reachable again. */
    public static void serverDown(boolean down) throws Exception {
        server();
        if (down) {
            // Port 1 on loopback normally has no listener, so secure posts fail to connect while
            // plain and media ports stay reachable. Passing false restores the port through
            // server().
            Config.Server.SECURE_PORT = 1;
        }
    }

    /** The activity that this one started last, created and shown as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when no activity was started or another one was. getNextStartedActivity also
        // removes the intent, so each start can be read only once.
        assertTrue("no " + type.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Posts a form straight to the stand-in, outside the app, and returns its JSON answer. */
    public static org.json.JSONObject post(String path, List<NameValuePair> form) throws Exception {
        server();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + server.getPort() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(org.apache.http.client.utils.URLEncodedUtils.format(form, "UTF-8").getBytes("UTF-8"));
        // Reads the whole answer as UTF-8; an HTTP error status makes getInputStream throw.
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time: now plus 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs the main-thread work that is posted; the sleep below gives the
            // server and background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked after each idle before this assert, so a condition that
            // holds just at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
