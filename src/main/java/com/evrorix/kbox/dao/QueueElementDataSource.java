/*
 * Persists the playback queue in the SQLite table named queue, ordered by a position column.
 * insertElement copies a Song and appends it one slot past the highest position. getData reads
 * rows back in ascending position. deleteElement removes a row matching both id and position.
 * getListAdapter opens its own instance, reads the queue, closes it and wraps the list in a
 * QueueListAdapter. The other instance methods use getDb, so the database must be open when they
 * are called.
 */
package com.evrorix.kbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.widget.PopupMenu;
import android.util.Log;

import com.evrorix.kbox.adapter.QueueListAdapter;
import com.evrorix.kbox.model.QueueSong;
import com.evrorix.kbox.model.Song;

import java.util.ArrayList;

public class QueueElementDataSource extends DataSource {

    public final static String TABLE_NAME = "queue";

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_POSITION = "position";
    public final static String COLUMN_ARTIST_ID = "artist_id";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_DESCRIPTION = "description";
    public final static String COLUMN_EXTENSION = "extension";
    public final static String COLUMN_ARTIST_NAME = "artist_name";
    public final static String COLUMN_THUMB_URL = "thumb_url";

    /**
     * getElement(Cursor) reads by index, so this order fixes indices 0 to 6. Extension is written
     * by getContentValues but is not selected here, so rows read back never have it set.
     */
    private String[] columns = {
            COLUMN_ID,
            COLUMN_POSITION,
            COLUMN_ARTIST_ID,
            COLUMN_NAME,
            COLUMN_DESCRIPTION,
            COLUMN_ARTIST_NAME,
            COLUMN_THUMB_URL
    };

    /**
     * Matching position as well as id narrows a delete to the entry at one queue slot rather than
     * every row with that id.
     */
    public final static String CLAUSE_FILTER_BY_ID_POSITION = COLUMN_ID +
            " = ? AND " + COLUMN_POSITION + " = ?";

    public final static String CLAUSE_DESCENDING_POSITION = COLUMN_POSITION + " DESC";

    public final static String CLAUSE_ASCENDING_POSITION = COLUMN_POSITION + " ASC";

    public QueueElementDataSource (Context c) {
        super(c);
    }

    /**
     * Reuses the database handle of an existing DataSource instead of relying on this instance's
     * own.
     */
    public QueueElementDataSource (Context c, DataSource dao) {
        super(c);
        setDb(dao.getDb());
    }

    public ArrayList<QueueSong> getData() {
        ArrayList<QueueSong> list = new ArrayList<QueueSong>();
        Cursor c = getDb().query(TABLE_NAME, columns, null, null, null, null, CLAUSE_ASCENDING_POSITION, null);
        // On an empty cursor, isAfterLast is already true, so the loop is skipped and an empty
        // list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            QueueSong el = getElement(c);
            list.add(el);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * Position is left unset here; insertElement assigns it before writing.
     */
    public static QueueSong getElement(Song song) {
        QueueSong el = new QueueSong();
        el.setId(song.getId());
        el.setArtistId(song.getArtistId());
        el.setName(song.getName());
        el.setDescription(song.getDescription());
        el.setExtension(song.getExtension());
        el.setArtistName(song.getArtistName());
        el.setThumbUrl(song.getThumbUrl());
        return el;
    }

    public static QueueSong getElement(Cursor c) {
        QueueSong el = new QueueSong();
        el.setId(c.getLong(0));
        el.setPosition(c.getInt(1));
        el.setArtistId(c.getLong(2));
        el.setName(c.getString(3));
        // Description and thumbnail URL may be NULL in the table and are left unset in that case.
        if (!c.isNull(4)) {
            el.setDescription(c.getString(4));
        }
        el.setArtistName(c.getString(5));
        if (!c.isNull(6)) {
            el.setThumbUrl(c.getString(6));
        }
        return el;
    }

    public static QueueListAdapter getListAdapter(Context context,  int actionList, PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        QueueElementDataSource dao = new QueueElementDataSource(context);
        ArrayList<QueueSong> list = new ArrayList<QueueSong>();
        dao.open();
        // On SQLException the error is logged and the empty list is kept, so an adapter is still
        // returned. finally closes the database on every path.
        try {
            list = dao.getData();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("Kbox", e.getLocalizedMessage());
        } finally {
            dao.close();
        }
        QueueListAdapter adapter = new QueueListAdapter(
                context, list, actionList, menuItemClickListener
        );
        return adapter;
    }

    /**
     * A value of -1 for numbers or null for strings means unset and leaves that column out of the
     * row. For example, a QueueSong with position -1 and a null description produces values with
     * neither column.
     */
    public static ContentValues getContentValues(QueueSong el) {
        ContentValues cv = new ContentValues();
        long tmp_long;
        tmp_long = el.getId();
        if (tmp_long != -1) {
            cv.put(COLUMN_ID, tmp_long);
        }

        int tmp_int;
        tmp_int = el.getPosition();
        if (tmp_int != -1) {
            cv.put(COLUMN_POSITION, tmp_int);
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
        tmp_str = el.getExtension();
        if (tmp_str != null) {
            cv.put(COLUMN_EXTENSION, tmp_str);
        }
        tmp_str = el.getArtistName();
        if (tmp_str != null) {
            cv.put(COLUMN_ARTIST_NAME, tmp_str);
        }
        tmp_str = el.getThumbUrl();
        if (tmp_str != null) {
            cv.put(COLUMN_THUMB_URL, tmp_str);
        }
        return cv;
    }

    public QueueSong insertElement(Song song) {
        QueueSong el = getElement(song);
        // getMaxPosition returns 0 on an empty table, so the first song gets position 1. With a
        // current maximum of 4, the new entry gets 5.
        int position = getMaxPosition() + 1;
        el.setPosition(position);
        ContentValues cv = getContentValues(el);
        // SQLiteDatabase.insert returns -1 on failure, which callers see as a null result.
        if (getDb().insert(TABLE_NAME ,null, cv) == -1) {
            el = null;
        }
        return el;
    }

    public boolean deleteElement(QueueSong song) {
        String idStr = String.valueOf(song.getId());
        String positionStr = String.valueOf(song.getPosition());
        int res = getDb().delete(TABLE_NAME, CLAUSE_FILTER_BY_ID_POSITION, new String[]{idStr, positionStr});
        boolean success;
        // delete returns the number of rows removed, so true means at least one matching row
        // existed.
        if (res != 0) {
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    public int deleteAll() {
        // A null where clause removes every row; the count of deleted rows is returned.
        int res = getDb().delete(TABLE_NAME, null, null);
        return res;
    }

    public int getMaxPosition() {
        int maxPosition = 0;
        // Descending order with the limit "1" fetches only the largest position; with no rows,
        // maxPosition stays 0.
        Cursor c = getDb().query(
                TABLE_NAME, new String[]{COLUMN_POSITION},
                null, null, null, null, CLAUSE_DESCENDING_POSITION, "1"
        );
        if (c.moveToFirst()) {
            maxPosition = c.getInt(0);
        }
        c.close();
        return maxPosition;
    }
}
