/*
 * Maps Song values across JSON, the SQLite table named songs, Intents, Bundles, ContentValues,
 * Cast MediaMetadata and HTTP parameters. The static getData parses a JSON array, inserts each
 * song into the table and returns the parsed list. The instance methods use getDb and need an open
 * database. When writing, -1 for ids and null for strings are treated as unset and skipped; the
 * Intent and Bundle readers restore -1 for absent ids, so an unset id survives a round trip.
 */
package com.evrorix.kbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;

import com.evrorix.kbox.R;
import com.evrorix.kbox.model.Song;
import com.google.android.gms.cast.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongDataSource extends DataSource {

    public final static String TABLE_NAME = "songs";

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_ARTIST_ID = "artist_id";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_DESCRIPTION = "description";
    public final static String COLUMN_ARTIST_NAME = "artist_name";
    public final static String COLUMN_THUMB_URL = "thumb_url";
    public final static String COLUMN_IS_FAVORITE = "is_favorite";

    /**
     * This order fixes the indices that getElement(Cursor) reads, 0 to 6.
     */
    private String[] columns = {
            COLUMN_ID,
            COLUMN_ARTIST_ID,
            COLUMN_NAME,
            COLUMN_DESCRIPTION,
            COLUMN_ARTIST_NAME,
            COLUMN_THUMB_URL,
            COLUMN_IS_FAVORITE
    };

    public static final String CLAUSE_FILTER_BY_ID = COLUMN_ID + " = ?";

    public SongDataSource (Context c) {
        super(c);
    }

    /**
     * Each object is parsed, inserted and added to the result. insertElement's return value is not
     * checked, so a song whose insert fails is still returned. A SQLException stops the loop and
     * keeps the songs gathered so far. A JSONException propagates after finally closes the
     * database.
     */
    public static ArrayList<Song> getData(JSONArray data, Context context) throws JSONException {
        SongDataSource dao = new SongDataSource(context);
        int n = data.length();
        ArrayList<Song> result = new ArrayList<Song>();
        dao.open();
        try {
            for (int i = 0; i < n; i++) {
                Song el = SongDataSource.getElement(data.getJSONObject(i));
                dao.insertElement(el);
                result.add(el);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("Kbox", e.getLocalizedMessage());
        } finally {
            dao.close();
        }
        return result;
    }

    public ArrayList<Song> getData() {
        ArrayList<Song> list = new ArrayList<Song>();
        // No order clause is given, so rows come back in whatever order the database yields them.
        Cursor c = getDb().query(TABLE_NAME, columns, null, null, null, null, null, null);
        // An empty table leaves the cursor after its end at once, giving an empty list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Song el = getElement(c);
            list.add(el);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public static Song getElement(JSONObject data) throws JSONException {
        Song s = new Song();
        // All seven keys are required; a missing or uncoercible value throws JSONException.
        s.setId(data.getLong(COLUMN_ID));
        s.setArtistId(data.getLong(COLUMN_ARTIST_ID));
        s.setName(data.getString(COLUMN_NAME));
        s.setDescription(data.getString(COLUMN_DESCRIPTION));
        s.setArtistName(data.getString(COLUMN_ARTIST_NAME));
        s.setThumbUrl(data.getString(COLUMN_THUMB_URL));
        s.setFavorite(data.getBoolean(COLUMN_IS_FAVORITE));
        return s;
    }

    public static Song getElement(Cursor c) {
        Song el = new Song();
        el.setId(c.getLong(0));
        el.setArtistId(c.getLong(1));
        el.setName(c.getString(2));
        if (!c.isNull(3)) {
            el.setDescription(c.getString(3));
        }
        el.setArtistName(c.getString(4));
        if (!c.isNull(5)) {
            el.setThumbUrl(c.getString(5));
        }

        // The favorite flag is stored as an integer and turned back into a boolean by
        // getIntBoolean, the counterpart of getBooleanInt used in getContentValues.
        int tmp_int = c.getInt(6);
        el.setFavorite(getIntBoolean(tmp_int));

        return el;
    }

    public static Song getElement(Intent intent) {
        Song s = new Song();
        // The -1 defaults match the unset marker that getIntent skips, so an absent id or artist
        // id reads back as unset.
        s.setId(intent.getLongExtra(COLUMN_ID, -1));
        s.setArtistId(intent.getLongExtra(COLUMN_ARTIST_ID, -1));
        s.setName(intent.getStringExtra(COLUMN_NAME));
        s.setDescription(intent.getStringExtra(COLUMN_DESCRIPTION));
        s.setArtistName(intent.getStringExtra(COLUMN_ARTIST_NAME));
        s.setThumbUrl(intent.getStringExtra(COLUMN_THUMB_URL));
        s.setFavorite(intent.getBooleanExtra(COLUMN_IS_FAVORITE, false));
        return s;
    }

    public static Song getElement(Bundle bundle) {
        Song s = new Song();
        // Bundle absence maps to the same -1 unset marker and to false for favorite.
        s.setId(bundle.getLong(SongDataSource.COLUMN_ID, -1));
        s.setArtistId(bundle.getLong(SongDataSource.COLUMN_ARTIST_ID, -1));
        s.setName(bundle.getString(SongDataSource.COLUMN_NAME));
        s.setDescription(bundle.getString(SongDataSource.COLUMN_DESCRIPTION));
        s.setArtistName(bundle.getString(SongDataSource.COLUMN_ARTIST_NAME));
        s.setThumbUrl(bundle.getString(SongDataSource.COLUMN_THUMB_URL));
        s.setFavorite(bundle.getBoolean(SongDataSource.COLUMN_IS_FAVORITE, false));
        return s;
    }

    /**
     * Only set ids and non-null strings are added. Favorite is always written because a boolean
     * has no unset state.
     */
    public static Intent getIntent(Song item, Intent intent) {
        long tmp_long;
        tmp_long = item.getId();
        if (tmp_long != -1) {
            intent.putExtra(COLUMN_ID, tmp_long);
        }
        tmp_long = item.getArtistId();
        if (tmp_long != -1) {
            intent.putExtra(COLUMN_ARTIST_ID, tmp_long);
        }
        String tmp_str;
        tmp_str = item.getName();
        if (tmp_str != null) {
            intent.putExtra(COLUMN_NAME, tmp_str);
        }
        tmp_str = item.getDescription();
        if (tmp_str != null) {
            intent.putExtra(COLUMN_DESCRIPTION, tmp_str);
        }
        tmp_str = item.getArtistName();
        if (tmp_str != null) {
            intent.putExtra(COLUMN_ARTIST_NAME, tmp_str);
        }
        tmp_str = item.getThumbUrl();
        if (tmp_str != null) {
            intent.putExtra(COLUMN_THUMB_URL, tmp_str);
        }
        boolean tmp_bool;
        tmp_bool = item.isFavorite();
        intent.putExtra(COLUMN_IS_FAVORITE, tmp_bool);
        return intent;
    }

    /**
     * Writes the same keys as getIntent under the same skip rules, so getElement(Bundle) restores
     * the song.
     */
    public static Bundle getBundle(Song item, Bundle bundle) {
        long tmp_long;
        tmp_long = item.getId();
        if (tmp_long != -1) {
            bundle.putLong(COLUMN_ID, tmp_long);
        }
        tmp_long = item.getArtistId();
        if (tmp_long != -1) {
            bundle.putLong(COLUMN_ARTIST_ID, tmp_long);
        }
        String tmp_str;
        tmp_str = item.getName();
        if (tmp_str != null) {
            bundle.putString(COLUMN_NAME, tmp_str);
        }
        tmp_str = item.getDescription();
        if (tmp_str != null) {
            bundle.putString(COLUMN_DESCRIPTION, tmp_str);
        }
        tmp_str = item.getArtistName();
        if (tmp_str != null) {
            bundle.putString(COLUMN_ARTIST_NAME, tmp_str);
        }
        tmp_str = item.getThumbUrl();
        if (tmp_str != null) {
            bundle.putString(COLUMN_THUMB_URL, tmp_str);
        }
        boolean tmp_bool;
        tmp_bool = item.isFavorite();
        bundle.putBoolean(COLUMN_IS_FAVORITE, tmp_bool);
        return bundle;
    }

    /**
     * Unset ids and null strings are left out of the row. Favorite is always included as its
     * integer form.
     */
    public static ContentValues getContentValues(Song el) {
        ContentValues cv = new ContentValues();
        long tmp_long;
        tmp_long = el.getId();
        if (tmp_long != -1) {
            cv.put(COLUMN_ID, tmp_long);
        }
        tmp_long = el.getArtistId();
        if (tmp_long != -1) {
            cv.put(COLUMN_ARTIST_ID, tmp_long);
        }
        String tmp_str;
        tmp_str = el.getName();
        if (tmp_str != null) {
            cv.put(COLUMN_NAME, tmp_str);
        }
        tmp_str = el.getDescription();
        if (tmp_str != null) {
            cv.put(COLUMN_DESCRIPTION, tmp_str);
        }
        tmp_str = el.getArtistName();
        if (tmp_str != null) {
            cv.put(COLUMN_ARTIST_NAME, tmp_str);
        }
        tmp_str = el.getThumbUrl();
        if (tmp_str != null) {
            cv.put(COLUMN_THUMB_URL, tmp_str);
        }
        cv.put(COLUMN_IS_FAVORITE, getBooleanInt(el.isFavorite()));
        return cv;
    }

    public static MediaMetadata getMediaMetaData(Song el) {
        // The title comes from getSongName, so it repeats the artist, which is also stored
        // separately under KEY_ARTIST.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        String name = SongDataSource.getSongName(el);
        metadata.putString(MediaMetadata.KEY_ARTIST, el.getArtistName());
        metadata.putString(MediaMetadata.KEY_TITLE, name);
        return metadata;
    }

    /**
     * Artist "A" and name "B" give "A - B". Java string concatenation turns a null part into the
     * text "null".
     */
    public static String getSongName(Song el) {
        String res = new String();
        res += el.getArtistName() + " - ";
        res += el.getName();
        return res;
    }

    /**
     * The description is passed through getFieldOrEmpty and then formatted into the
     * songs_description_label string resource.
     */
    public static String getSongDescription(Song el, Context context) {
        String val = getFieldOrEmpty(el.getDescription());
        return context.getString(R.string.songs_description_label, val);
    }

    public long insertElement(Song el) {
        ContentValues cv = SongDataSource.getContentValues(el);
        // Returns the new row id, or -1 if the insert fails.
        return getDb().insert(TABLE_NAME, null, cv);
    }

    public int deleteAll() {
        return getDb().delete(TABLE_NAME, null, null);
    }

    /**
     * Deletes by id alone and returns the number of rows removed; 0 means no such song.
     */
    public int deleteElement(Song el) {
        String id_str = String.valueOf(el.getId());
        return getDb().delete(TABLE_NAME, CLAUSE_FILTER_BY_ID, new String[]{ id_str });
    }

    /**
     * Every non-skipped column is rewritten, including the id itself when it is set, on the row
     * whose id matches; the count of updated rows is returned.
     */
    public int updateElement(Song el) {
        ContentValues cv = SongDataSource.getContentValues(el);
        String id_str = String.valueOf(el.getId());
        return getDb().update(TABLE_NAME, cv, CLAUSE_FILTER_BY_ID, new String[]{ id_str });
    }

    public static List<NameValuePair> getShowParams(Song el, List<NameValuePair> params) {
        long tmp_long;
        tmp_long = el.getId();
        // An unset id (-1) adds no parameter, so the request goes out without an id.
        if (tmp_long != -1) {
            params.add(new BasicNameValuePair(COLUMN_ID, String.valueOf(tmp_long)));
        }
        return params;
    }

    public static List<NameValuePair> getFavoriteParams(Song el, List<NameValuePair> params) {
        long tmp_long;
        tmp_long = el.getId();
        // Builds the same single id parameter as getShowParams; nothing is added when the id is
        // -1.
        if (tmp_long != -1) {
            params.add(new BasicNameValuePair(COLUMN_ID, String.valueOf(tmp_long)));
        }
        return params;
    }
}
