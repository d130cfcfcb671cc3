package com.evrorix.kbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evrorix.kbox.adapter.ArtistListAdapter;
import com.evrorix.kbox.model.Artist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches artists in the local artists table, so the list survives a rotation without a new
 * request, and converts them to and from JSON, Intent and Bundle.
 */
public class ArtistDataSource extends DataSource {

    public final static String TABLE_NAME = "artists";

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_THUMB_URL = "thumb_url";

    /**
     * Keys for Bundles and Intents; they share a Bundle with the category and navigation keys.
     */
    public final static String KEY_ID = "artist_element_id";
    public final static String KEY_NAME = "artist_element_name";
    public final static String KEY_THUMB_URL = "artist_element_thumb_url";

    /**
     * This order fixes the cursor indexes in getData: 0 id, 1 name, 2 thumb_url.
     */
    private String[] columns = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_THUMB_URL
    };

    public ArtistDataSource(Context c) {
        super(c);
    }

    /**
     * Parses each artist and stores it while building the result; on SQLException only the
     * artists read so far are returned.
     */
    public static ArrayList<Artist> getData(JSONArray data, Context context) throws JSONException {
        ArtistDataSource dao = new ArtistDataSource(context);
        int n = data.length();
        ArrayList<Artist> result = new ArrayList<Artist>();
        // Opened once for the whole batch and closed in finally, also when parsing throws.
        dao.open();
        try {
            for (int i = 0; i < n; i++) {
                // A JSONException escapes after the earlier artists have already been stored.
                Artist el = getElement(data.getJSONObject(i));
                dao.insertElement(el);
                result.add(el);
            }
        } catch (SQLException e) {
            Log.e("Kbox", e.getLocalizedMessage());
        } finally {
            dao.close();
        }
        return result;
    }

    public ArrayList<Artist> getData() {
        ArrayList<Artist> list = new ArrayList<Artist>();
        // No ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor c = getDb().query(TABLE_NAME, columns, null, null, null, null, null, null);
        while (c.moveToNext()) {
            Artist el = new Artist();
            el.setId(c.getLong(0));
            el.setName(c.getString(1));
            el.setThumbUrl(c.getString(2));
            list.add(el);
        }
        c.close();
        return list;
    }

    /**
     * id and name are required; a null or absent thumb_url leaves the thumb null.
     */
    public static Artist getElement(JSONObject data) throws JSONException {
        Artist el = new Artist();
        el.setId(data.getLong(COLUMN_ID));
        el.setName(data.getString(COLUMN_NAME));
        if (!data.isNull(COLUMN_THUMB_URL)) {
            el.setThumbUrl(data.getString(COLUMN_THUMB_URL));
        }
        return el;
    }

    /**
     * An absent id gives a new artist.
     */
    public static Artist getElement(Intent intent) {
        Bundle extras = intent.getExtras();
        // Missing extras are read as an empty Bundle rather than failing.
        return getElement(extras == null ? new Bundle() : extras);
    }

    public static Artist getElement(Bundle bundle) {
        Artist el = new Artist();
        // -1 marks an absent id.
        el.setId(bundle.getLong(KEY_ID, -1));
        el.setName(bundle.getString(KEY_NAME));
        el.setThumbUrl(bundle.getString(KEY_THUMB_URL));
        return el;
    }

    public static Intent getIntent(Artist el, Intent intent) {
        return intent.putExtras(getBundle(el, new Bundle()));
    }

    public static Bundle getBundle(Artist el, Bundle bundle) {
        bundle.putLong(KEY_ID, el.getId());
        bundle.putString(KEY_NAME, el.getName());
        bundle.putString(KEY_THUMB_URL, el.getThumbUrl());
        return bundle;
    }

    public static ArtistListAdapter getListAdapter(Context context, View loadingView,
            ArtistListAdapter.ArtistListAdapterCallback callback) {
        return new ArtistListAdapter(context, loadingView, callback);
    }

    public long insertElement(Artist el) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, el.getId());
        cv.put(COLUMN_NAME, el.getName());
        cv.put(COLUMN_THUMB_URL, el.getThumbUrl());
        // Returns the new row id, or -1 when the insert fails; rows are never replaced, so a
        // repeat adds a duplicate.
        return getDb().insert(TABLE_NAME, null, cv);
    }

    public int deleteAll() {
        // Returns the number of rows deleted.
        return getDb().delete(TABLE_NAME, null, null);
    }
}
