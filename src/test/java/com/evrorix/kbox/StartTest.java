package com.evrorix.kbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evrorix.kbox.activity.MainActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.activity.SessionActivity;
import com.evrorix.kbox.fragment.root.ProfileFragment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aNewUserEntersTheAppThenLogsIn() throws Exception {
        StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.mainEnterBtn).performClick();
        RootActivity root = StandIn.next(main, RootActivity.class);
        StandIn.waitFor(() -> root.getContent() != null);
        assertNotNull(root.findViewById(R.id.navigation_drawer));
        assertEquals(0, root.getActiveSection());
        assertTrue(root.getContent() instanceof ProfileFragment);
        assertFalse(App.getInstance(root).hasSession());

        registerOnServer("ana@example.com", "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.mainLoginBtn).performClick();
        SessionActivity session = StandIn.next(main, SessionActivity.class);
        StandIn.type(session, R.id.loginMail, "ana@example.com");
        StandIn.type(session, R.id.loginPassword, "secret1");
        session.findViewById(R.id.loginBtn).performClick();
        StandIn.waitFor(() -> session.isFinishing());

        RootActivity loggedIn = StandIn.next(session, RootActivity.class);
        assertTrue(App.getInstance(loggedIn).hasSession());
        assertEquals("Ana", App.getInstance(loggedIn).getAppUser().getName());
    }

    @Test
    public void eventsWithATextLabelAndScreensAreSent() {
        App app = App.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        app.sendEvent(R.string.artist, R.string.click, "Nina Vale");
        app.sendScreen(R.string.artist_screen);
        java.util.List<java.util.Map<String, String>> hits = app.getTrackers().get(App.TrackerName.APP_TRACKER).getHits();
        assertEquals("Nina Vale", hits.get(hits.size() - 2).get("&el"));
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));
        assertEquals("Artists", hits.get(hits.size() - 1).get("&cd"));
    }

    /** Registers a user straight on the server stand-in, as another device would. */
    static void registerOnServer(String mail, String password) throws Exception {
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("app_user[name]", "Ana"));
        form.add(new BasicNameValuePair("app_user[last_names]", "Lopez"));
        form.add(new BasicNameValuePair("app_user[mail]", mail));
        form.add(new BasicNameValuePair("app_user[password]", password));
        form.add(new BasicNameValuePair("app_user[password_confirmation]", password));
        form.add(new BasicNameValuePair("app_user[terms_and_conditions]", "1"));
        JSONObject answer = StandIn.post("/users/create.json", form);
        assertEquals(0, answer.getJSONObject("errors").length());
    }
}
