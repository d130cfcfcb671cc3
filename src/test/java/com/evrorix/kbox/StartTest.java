package com.evrorix.kbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evrorix.kbox.activity.MainActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.fragment.root.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aNewUserEntersTheAppThenLogsIn() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.mainEnterBtn).performClick();
        RootActivity root = StandIn.next(main, RootActivity.class);
        StandIn.waitFor(() -> root.getContent() != null);
        assertNotNull(root.findViewById(R.id.navigation_drawer));
        assertEquals(0, root.getActiveSection());
        assertTrue(root.getContent() instanceof ProfileFragment);
        assertFalse(App.getInstance(root).hasSession());

        RootActivity loggedIn = StandIn.loggedIn("ana@example.com");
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
}
