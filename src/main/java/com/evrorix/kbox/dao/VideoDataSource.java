/*
 * Keeps records of captured videos in the local "videos" table and maps a Video to and from a
 * Bundle, an Intent, ContentValues and a Cursor row. Bundle and Intent keys carry a "video_"
 * prefix, while table columns use the plain names. Each recording's file sits in the media
 * directory as id_capturedAt.mp4. Because of that name, generateElement must insert the row first
 * to obtain the id, and deleteElement removes the file before the row. Instance methods use
 * getDb(), so open() must come first, as getListAdapter does.
 */
package com.evrorix.kbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;

import com.evrorix.kbox.adapter.VideoListAdapter;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.model.Video;

import java.io.File;
import java.util.ArrayList;

public class VideoDataSource extends DataSource {

	private static final String TABLE_NAME = "videos";
	
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ARTIST_NAME = "artist_name";
	public static final String FIELD_CAPTURED_AT = "captured_at";
	
	public static final String COLUMN_ID = "video_id";
	public static final String COLUMN_NAME = "video_name";
	public static final String COLUMN_ARTIST_NAME = "video_artist_name";
	public static final String COLUMN_CAPTURED_AT = "video_captured_at";
	public static final String FILE_SEPARATOR = "_";
	public static final String FILE_FORMAT = "mp4";
	public static final String CLAUSE_FILTER_BY_ID = "id = ?";

	/**
	 * The order matters: getElement(Cursor) reads these columns by position 0 to 3.
	 */
	public String[] columns = {
			FIELD_ID,
			FIELD_NAME,
			FIELD_ARTIST_NAME,
			FIELD_CAPTURED_AT
	};
	
	public VideoDataSource(Context c) {
		super(c);
	}
	
	/**
	 * Absent keys leave the Video defaults, because -1 and null mark "not set", just as in
	 * getBundle.
	 */
	public static Video getElement(Bundle b) {
		Video e = new Video();
		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_long = b.getLong(COLUMN_ID, -1);
		if (tmp_long != -1) e.setId(tmp_long);
		
		tmp_str = b.getString(COLUMN_NAME);
		if (tmp_str != null) e.setName(tmp_str);
		
		tmp_str = b.getString(COLUMN_ARTIST_NAME);
		if (tmp_str != null) e.setArtistName(tmp_str);
		
		tmp_long = b.getLong(COLUMN_CAPTURED_AT,-1);
		if (tmp_long != -1) e.setCapturedAt(tmp_long);
		
		return e;
	}

	public static Bundle getBundle(Video e, Bundle b) {

		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_long = e.getId();
		if (tmp_long != -1) b.putLong(COLUMN_ID, tmp_long);
		
		tmp_str = e.getName();
		if (tmp_str != null) b.putString(COLUMN_NAME,tmp_str);
		
		tmp_str = e.getArtistName();
		if (tmp_str != null) b.putString(COLUMN_ARTIST_NAME, tmp_str);
		
		tmp_long = e.getCapturedAt();
		if (tmp_long != -1) b.putLong(COLUMN_CAPTURED_AT,tmp_long);
		
		return b;
	}
	
	/**
	 * Uses the same keys and sentinels as getBundle, so getElement(Intent) reads back exactly what
	 * is written here.
	 */
	public static Intent getIntent(Video e, Intent i) {
		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_long = e.getId();
		if (tmp_long != -1) i.putExtra(COLUMN_ID, tmp_long);
		
		tmp_str = e.getName();
		if (tmp_str != null) i.putExtra(COLUMN_NAME,tmp_str);
		
		tmp_str = e.getArtistName();
		if (tmp_str != null) i.putExtra(COLUMN_ARTIST_NAME, tmp_str);
		
		tmp_long = e.getCapturedAt();
		if (tmp_long != -1) i.putExtra(COLUMN_CAPTURED_AT,tmp_long);
		
		return i;
	}
	
	public static Video getElement(Intent i) {
		Video e = new Video();
		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_long = i.getLongExtra(COLUMN_ID, -1);
		if (tmp_long != -1) e.setId(tmp_long);
		
		tmp_str = i.getStringExtra(COLUMN_NAME);
		if (tmp_str != null) e.setName(tmp_str);
		
		tmp_str = i.getStringExtra(COLUMN_ARTIST_NAME);
		if (tmp_str != null) e.setArtistName(tmp_str);
		
		tmp_long = i.getLongExtra(COLUMN_CAPTURED_AT,-1);
		if (tmp_long != -1) e.setCapturedAt(tmp_long);
		
		return e;
	}
	
	/**
	 * The timestamp comes from getCurrentTimestamp(). insert returns -1 on failure, and then null
	 * is returned instead of a Video. Otherwise the new row id becomes the video's id, which
	 * getFile needs for the file name.
	 */
	public Video generateElement (Song s) {
		Video e = new Video();
		e.setName(s.getName());
		e.setArtistName(s.getArtistName());
		e.setCapturedAt(getCurrentTimestamp());
		
		ContentValues cv = getContentValues(e);
		
		long id = getDb().insert(TABLE_NAME, null, cv);
		if (id == -1) e = null;
		else e.setId(id);
		
		return e;
	}
	
	/**
	 * A -1 id is left out so that the table can assign one on insert.
	 */
	public static ContentValues getContentValues(Video el) {
		ContentValues cv = new ContentValues();
		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_long = el.getId();
		if (tmp_long != -1) cv.put(FIELD_ID, tmp_long);
		
		tmp_str = el.getName();
		if (tmp_str != null) cv.put(FIELD_NAME, tmp_str);
		
		tmp_str = el.getArtistName();
		if (tmp_str != null) cv.put(FIELD_ARTIST_NAME, tmp_str);
		
		tmp_long = el.getCapturedAt();
		if (tmp_long != -1) cv.put(FIELD_CAPTURED_AT, tmp_long);
		
		return cv;
	}
	
	public boolean deleteElement(Video el) {
		boolean success = true;
		// getFile returns null when there is no media directory; then only the row is deleted.
		File f = getFile(el);
		String idStr = String.valueOf(el.getId());
		int res;
		
		// If an existing file cannot be deleted, the row is kept so the record still points at the
		// file. A missing file leaves success true, so only the row is removed.
		if (f != null && f.exists()) success = f.delete();
		if (success) {
			res = getDb().delete(TABLE_NAME, CLAUSE_FILTER_BY_ID, new String[] { idStr });
			// delete returns the number of rows removed; 0 means no row had this id.
			if (res != 0) success = true;
			else success = false;
		}
		
		return success;
	}
	
	/**
	 * For id 12 and capturedAt 345 the path is <mediaDir>/12_345.mp4. Both values must match the
	 * stored row, or the file will not be found.
	 */
	public static File getFile(Video el) {
		File f = null;
		File mediaDir = getMediaDir();
		String fileName;
		if (mediaDir != null) {
			fileName = mediaDir.getPath()
					+ File.separator
					+ el.getId() + FILE_SEPARATOR + el.getCapturedAt()
					+ "." + FILE_FORMAT;
			f = new File(fileName);
		}
		return f;
	}
	
	/**
	 * Rows come back newest first. The cursor is walked from the first row until past the last one
	 * and then closed. An empty table gives an empty list.
	 */
	public ArrayList<Video> getData() {
		ArrayList<Video> list = new ArrayList<Video>();
		Video el;
		Cursor c;
		
		String orderBy = FIELD_CAPTURED_AT + " DESC";
		
		c = getDb().query(TABLE_NAME, columns, null, null, null, null, orderBy);
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
			el = getElement(c);
			list.add(el);
			c.moveToNext();
		}
		c.close();
		
		return list;
	}
	
	/**
	 * Reads by index, which relies on the query using the columns array in its declared order.
	 */
	public static Video getElement(Cursor c) {
		Video el = new Video();
		
		el.setId(c.getLong(0));
		el.setName(c.getString(1));
		el.setArtistName(c.getString(2));
		el.setCapturedAt(c.getLong(3));
		
		return el;
	}

	public static String getCapturedAt(Video el) {
		return dateFromTimestamp(el.getCapturedAt());
	}
	
	public static VideoListAdapter getListAdapter(Context context) {
		return getListAdapter(context,0);
	}
	
	/**
	 * The default listener returns false, so menu clicks are reported as not handled.
	 */
	public static VideoListAdapter getListAdapter(Context context, int actionList) {
		return getListAdapter(context,actionList,new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				return false;
			}
		});
	}

	/**
	 * Opens its own data source and always closes it in finally. On SQLException the error is
	 * logged and null is returned, so callers must handle a null adapter.
	 */
	public static VideoListAdapter getListAdapter(Context context, int actionList, PopupMenu.OnMenuItemClickListener menuItemClickListener) {
		VideoDataSource ins = new VideoDataSource(context);
		ArrayList<Video> objects;
		VideoListAdapter res = null;
		try {
			ins.open();
			objects = ins.getData();
			res = new VideoListAdapter(context,objects,actionList,menuItemClickListener);
		}
		catch(SQLException e) {
			Log.e("Kbox", e.getLocalizedMessage());
			e.printStackTrace();
		}
		finally {
			ins.close();
		}
		return res;
	}
}
