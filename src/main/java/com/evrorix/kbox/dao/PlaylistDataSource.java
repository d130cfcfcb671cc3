/*
 * Converts Playlist values between JSON responses, Bundles, Intents and HTTP request parameters.
 * getElements walks a JSON array and hands each object to getElement. addToBundle/fromArgs and
 * addToIntent/fromIntent are paired round trips over the same four keys, so a value written by one
 * half is read back by the other. addToParams sends only the playlist id.
 */
package com.evrorix.kbox.dao;

import android.content.Intent;
import android.os.Bundle;

import com.evrorix.kbox.model.Playlist;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class PlaylistDataSource extends EnhancedDataSource<Playlist> {

    /**
     * The COLUMN_ keys name Bundle and Intent entries. The FIELD_ keys name JSON fields and
     * request parameters; for the four shared keys both sets hold the same strings.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LIKED = "liked";
    private static final String COLUMN_IMAGE_URL = "image_url";

    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_LIKED = "liked";
    public static final String FIELD_IMAGE_URL = "image_url";
    public static final String FIELD_PLAYLIST_ID = "playlist_id";

    @Override
    public Playlist getElement(JSONObject data) throws JSONException {
        Playlist el = new Playlist();
        // Every field is required: the org.json getters throw JSONException when a key is missing
        // or cannot be coerced, so one bad field rejects the whole playlist.
        el.setId(data.getLong(FIELD_ID));
        el.setName(data.getString(FIELD_NAME));
        el.setLiked(data.getInt(FIELD_LIKED));
        el.setImageUrl(data.getString(FIELD_IMAGE_URL));
        return el;
    }

    @Override
    public ArrayList<Playlist> getElements(JSONArray contents) throws JSONException {
        ArrayList<Playlist> list = new ArrayList<Playlist>();
        int length = contents.length();
        // An empty array gives an empty list. A JSONException on any element aborts the loop, so
        // no partial list is returned.
        for (int i = 0; i < length; i++) {
            JSONObject data = contents.getJSONObject(i);
            Playlist el = getElement(data);
            list.add(el);
        }
        return list;
    }

    @Override
    public Bundle addToBundle(Bundle b, Playlist element) {
        b.putLong(COLUMN_ID, element.getId());
        b.putString(COLUMN_NAME, element.getName());
        // Written with the same keys that fromArgs reads, so a Bundle built here restores the
        // playlist unchanged.
        b.putInt(COLUMN_LIKED, element.getLiked());
        b.putString(COLUMN_IMAGE_URL, element.getImageUrl());
        return b;
    }

    @Override
    public Playlist fromArgs(Bundle args) {
        Playlist element = new Playlist();
        // Bundle getters fall back to 0 for the id and liked and to null for strings when a key is
        // absent.
        element.setId(args.getLong(COLUMN_ID));
        element.setName(args.getString(COLUMN_NAME));
        element.setLiked(args.getInt(COLUMN_LIKED));
        element.setImageUrl(args.getString(COLUMN_IMAGE_URL));
        return element;
    }

    @Override
    public void addToIntent(Intent intent, Playlist element) {
        intent.putExtra(COLUMN_ID, element.getId());
        intent.putExtra(COLUMN_NAME, element.getName());
        intent.putExtra(COLUMN_LIKED, element.getLiked());
        intent.putExtra(COLUMN_IMAGE_URL, element.getImageUrl());
    }

    @Override
    public Playlist fromIntent(Intent intent) {
        Playlist element = new Playlist();
        // Unlike fromArgs, a missing id here becomes -1 rather than 0, while a missing liked still
        // becomes 0.
        element.setId(intent.getLongExtra(COLUMN_ID, -1));
        element.setName(intent.getStringExtra(COLUMN_NAME));
        element.setLiked(intent.getIntExtra(COLUMN_LIKED, 0));
        element.setImageUrl(intent.getStringExtra(COLUMN_IMAGE_URL));
        return element;
    }

    @Override
    public void addToParams(List<NameValuePair> params, Playlist element) {
        // Only the id travels, under playlist_id; for example, id 42 becomes the pair
        // playlist_id=42.
        params.add(
                new BasicNameValuePair(FIELD_PLAYLIST_ID, String.valueOf(element.getId()))
        );
    }

}
