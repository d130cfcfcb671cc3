/*
 * Robolectric tests of the app's start: entering without an account and then logging in, a stored
 * token the server rejects ending the session, and analytics hits for events and screens.
 */
package com.evrorix.kbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrorix.kbox.activity.MainActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.dao.TokenDataSource;
import com.evrorix.kbox.fragment.root.ProfileFragment;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.model.Token;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aNewUserEntersTheAppThenLogsIn() throws Exception {
        RootActivity root = StandIn.enter();
        assertNotNull(root.findViewById(R.id.navigation_drawer));
        // Entering without logging in lands on drawer section 0, the profile, with no session.
        assertEquals(0, root.getActiveSection());
        assertTrue(root.getContent() instanceof ProfileFragment);
        assertFalse(App.getInstance(root).hasSession());

        RootActivity loggedIn = StandIn.loggedIn("ana@example.com");
        assertTrue(App.getInstance(loggedIn).hasSession());
        // StandIn.register always submits the name Ana, so that is the name the session must
        // carry.
        assertEquals("Ana", App.getInstance(loggedIn).getAppUser().getName());
    }

    @Test
    public void aTokenTheServerDoesNotKnowEndsTheSession() throws Exception {
        StandIn.start();
        // A user and token written straight into the database, before the App below is built, make
        // the app start with a session the server has never issued.
        TokenDataSource tokens = new TokenDataSource(RuntimeEnvironment.getApplication());
        tokens.open();
        AppUser user = new AppUser();
        user.setId(99);
        user.setName("Old");
        new AppUserDataSource(RuntimeEnvironment.getApplication(), tokens).insertUser(user);
        Token stale = new Token();
        stale.setToken("expired");
        tokens.insertToken(stale);
        tokens.close();
        new App(RuntimeEnvironment.getApplication());

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().visible().get();
        // The test expects the refused token to clear the session, show the auth_error toast and
        // start MainActivity.
        StandIn.waitFor(() -> !App.getInstance(root).hasSession());
        assertEquals(root.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsWithATextLabelAndScreensAreSent() {
        App app = App.getInstance(RuntimeEnvironment.getApplication());
        app.sendEvent(R.string.artist, R.string.click, "Nina Vale");
        app.sendScreen(R.string.artist_screen);
        List<Map<String, String>> hits = app.getTrackers().get(App.TrackerName.APP_TRACKER).getHits();
        // The event is the second-to-last hit and the screen view the last; the hit maps carry the
        // event label under &el, the hit type under &t and the screen name under &cd, and
        // artist_screen is expected to read Artists.
        assertEquals("Nina Vale", hits.get(hits.size() - 2).get("&el"));
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));
        assertEquals("Artists", hits.get(hits.size() - 1).get("&cd"));
    }
}
