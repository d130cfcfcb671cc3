/*
 * Builds PlaylistSong lists from JSON arrays. Song fields are read under SongDataSource's column
 * keys, and the media part is read through MediaElementDataSource from the same JSON object.
 */
package com.evrorix.kbox.dao;

import com.evrorix.kbox.model.PlaylistSong;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class PlaylistSongDataSource extends EnhancedDataSource<PlaylistSong> {

    @Override
    public ArrayList<PlaylistSong> getElements(JSONArray contents) throws JSONException {
        // An empty array yields an empty list. A JSONException on any element abandons the whole
        // list.
        ArrayList<PlaylistSong> list = new ArrayList<PlaylistSong>();
        int length = contents.length();
        for (int i = 0; i < length; i++) {
            JSONObject data = contents.getJSONObject(i);
            list.add(getElement(data));
        }
        return list;
    }

    @Override
    public PlaylistSong getElement(JSONObject data) throws JSONException {
        PlaylistSong el = new PlaylistSong();
        el.setId(data.getInt(SongDataSource.COLUMN_ID));
        el.setArtistId(data.getInt(SongDataSource.COLUMN_ARTIST_ID));
        el.setName(data.getString(SongDataSource.COLUMN_NAME));
        el.setDescription(data.getString(SongDataSource.COLUMN_DESCRIPTION));
        el.setArtistName(data.getString(SongDataSource.COLUMN_ARTIST_NAME));
        // The media element is parsed from this same object, so its fields must sit at the top
        // level beside the song fields.
        el.setMediaElement(MediaElementDataSource.getElement(data));
        return el;
    }
}
