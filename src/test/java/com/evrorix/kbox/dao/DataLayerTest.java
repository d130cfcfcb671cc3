/*
 * Tests the data layer below the screens: how a session stored through TokenDataSource and
 * AppUserDataSource is loaded by a new App and erased by logout, how login JSON is parsed, how
 * data sources share one Bundle, how a video URL is built and how subscription states are read.
 */
package com.evrorix.kbox.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrorix.kbox.App;
import com.evrorix.kbox.model.Artist;
import com.evrorix.kbox.model.Category;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.model.SongNavigation;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The shape a login reply is expected to have: the token under token and the user's fields
     * under api_user.
     */
    private static JSONObject loginToken() throws JSONException {
        JSONObject user = new JSONObject().put("id", 9).put("name", "Ana").put("last_names", "Lopez").put("mail", "ana@example.com");
        return new JSONObject().put("token", "t-123").put("api_user", user);
    }

    /** Stores the session as SessionFragment does after a login. */
    private void storeSession(boolean withUser) throws JSONException {
        TokenDataSource dao = new TokenDataSource(context);
        dao.open();
        AppUserDataSource users = new AppUserDataSource(context, dao);
        // Leaving the user out stores a token with no user, the case the second test expects App
        // to drop.
        if (withUser) {
            users.insertUser(users.getUser(loginToken().getJSONObject("api_user")));
        }
        dao.insertToken(dao.getToken(loginToken()));
        dao.close();
    }

    private int rows(String table) {
        TokenDataSource dao = new TokenDataSource(context);
        dao.open();
        // The table name is concatenated because SQL arguments cannot bind identifiers; only fixed
        // names are passed.
        android.database.Cursor c = dao.getDb().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        dao.close();
        return n;
    }

    @Test
    public void aStoredSessionIsLoadedAtStartAndLogoutDeletesIt() throws Exception {
        storeSession(true);
        QueueElementDataSource queue = new QueueElementDataSource(context);
        queue.open();
        // A default Song puts one row in the queue table so the logout check below proves it is
        // emptied too.
        queue.insertElement(new Song());
        queue.close();

        App app = new App(context);
        assertTrue(app.hasSession());
        assertEquals("t-123", app.getAuthToken().getToken());
        assertEquals("Ana", app.getAppUser().getName());
        // Not new because the stored user carries id 9 from loginToken.
        assertFalse(app.getAppUser().isNew());

        // After the static logout, getInstance is expected to give state with no session and a
        // new, unsaved user.
        App.logout(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(App.getInstance(context).hasSession());
        assertTrue(App.getInstance(context).getAppUser().isNew());
        // Counts are never negative, so a zero sum means every one of the three tables is empty.
        assertEquals(0, rows("tokens") + rows("users") + rows("queue"));
    }

    @Test
    public void aTokenWithoutItsUserIsDroppedAtStart() throws Exception {
        storeSession(false);
        App app = new App(context);
        assertFalse(app.hasSession());
        assertEquals(0, rows("tokens"));
    }

    @Test(expected = JSONException.class)
    public void aLoginTokenWithoutItsKeyIsRefused() throws Exception {
        // The object has api_user but no token key, so getToken must throw rather than store an
        // empty token.
        new TokenDataSource(context).getToken(new JSONObject().put("api_user", new JSONObject()));
    }

    @Test
    public void artistCategoryAndNavigationShareOneBundle() {
        Artist artist = new Artist();
        artist.setId(3);
        artist.setName("Marco Salas");
        Category category = new Category();
        category.setId(4);
        SongNavigation navigation = new SongNavigation();
        navigation.setPage(2);

        // Each getBundle adds to and returns the bundle it is given, so the calls chain into one;
        // reading all three back shows their keys do not overwrite one another.
        Bundle bundle = SongNavigationDataSource.getBundle(navigation, new Bundle());
        bundle = CategoryDataSource.getBundle(category, bundle);
        bundle = ArtistDataSource.getBundle(artist, bundle);

        assertEquals(3, ArtistDataSource.getElement(bundle).getId());
        assertEquals(4, CategoryDataSource.getElement(bundle).getId());
        assertEquals(2, SongNavigationDataSource.getElement(bundle).getPage());
        // An intent or bundle with none of these keys yields a new element rather than null.
        assertTrue(ArtistDataSource.getElement(new Intent()).isNew());
        assertTrue(CategoryDataSource.getElement(new Bundle()).isNew());
    }

    @Test
    public void aVideoUrlWithoutItsOptionalProtocolStartsAtTheEndpoint() throws Exception {
        JSONObject data = new JSONObject().put("play_type", 1).put("endpoint", "http://localhost").put("port", 18080)
                .put("path", "/media").put("mobile_video_url", "101.mp4");
        assertEquals("http://localhost:18080/media/101.mp4", MediaElementDataSource.getVideoURL(MediaElementDataSource.getElement(data)));
    }

    @Test
    public void subscriptionDatesAndStates() throws Exception {
        JSONObject data = new JSONObject().put("subscription_type_name", "Monthly").put("subscription_days", 30)
                .put("status", "cancelled").put("acquired_at", 0).put("expires_at", JSONObject.NULL);
        assertTrue(AppUserSubscriptionDataSource.elementIsCancelled(AppUserSubscriptionDataSource.getElement(data)));
        assertEquals("-", AppUserSubscriptionDataSource.getExpiresAtDate(AppUserSubscriptionDataSource.getElement(data)));
        // JSONObject.put returns the same object, so the status is overwritten in data before it
        // is parsed again.
        assertTrue(AppUserSubscriptionDataSource.elementIsCreated(AppUserSubscriptionDataSource.getElement(data.put("status", "created"))));
    }
}
