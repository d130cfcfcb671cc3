/*
 * Converts a song-list navigation state between an Android Bundle, a server JSON reply and HTTP
 * request parameters. getElement and getBundle mirror each other: -1 for numbers and null for the
 * query mean "not set", so those keys are skipped on write and leave the SongNavigation defaults
 * on read. The boolean flags are always written, and read back as false when absent. updateElement
 * applies a page reply and advances the page counter. getParams then turns the filters and that
 * page into the parameters for the next request.
 */
package com.evrorix.kbox.dao;

import android.content.Context;
import android.os.Bundle;

import com.evrorix.kbox.model.SongNavigation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SongNavigationDataSource extends DataSource {

	public static final String COLUMN_PAGE = "page";
	public static final String COLUMN_SHOW = "show";
	public static final String COLUMN_TOTAL = "total";
	public static final String COLUMN_HAS_SUBSCRIPTION = "has_subscription";
	public static final String COLUMN_CATEGORY_ID = "category_id";
	public static final String COLUMN_ARTIST_ID = "artist_id";
	public static final String COLUMN_SHOW_FAVORITES = "show_favorites";
	public static final String COLUMN_QUERY = "query";
	public static final String COLUMN_SCROLL_POSITION = "scroll_position";
	public static final String COLUMN_HAS_MORE = "has_more";
	
	public SongNavigationDataSource(Context c) {
		super(c);
	}

	/**
	 * Each numeric key is applied only when present, because the -1 default makes the setter be
	 * skipped. The three flags are always set, so a bundle without them yields false for each.
	 */
	public static SongNavigation getElement(Bundle b) {
		SongNavigation e = new SongNavigation();
		int tmp_int = -1;
		boolean tmp_bool = false;
		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_int = b.getInt(COLUMN_PAGE, -1);
		if (tmp_int != -1) e.setPage(tmp_int);
		
		tmp_int = b.getInt(COLUMN_SHOW, -1);
		if (tmp_int != -1) e.setShow(tmp_int);
		
		tmp_int = b.getInt(COLUMN_TOTAL, -1);
		if (tmp_int != -1) e.setTotal(tmp_int);
		
		tmp_bool = b.getBoolean(COLUMN_HAS_SUBSCRIPTION,false);
		e.setHasSubscription(tmp_bool);
		
		tmp_long = b.getLong(COLUMN_SCROLL_POSITION,-1);
		if (tmp_long != -1) e.setScrollPosition(tmp_long);
		
		tmp_long = b.getLong(COLUMN_CATEGORY_ID,-1);
		if (tmp_long != -1) e.setCategoryId(tmp_long);
		
		tmp_long = b.getLong(COLUMN_ARTIST_ID,-1);
		if (tmp_long != -1) e.setArtistId(tmp_long);
		
		tmp_bool = b.getBoolean(COLUMN_SHOW_FAVORITES,false);
		e.setShowFavorites(tmp_bool);
		
		tmp_str = b.getString(COLUMN_QUERY);
		if (tmp_str != null) e.setQuery(tmp_str);
		
		tmp_bool = b.getBoolean(COLUMN_HAS_MORE, false);
		e.setHasMore(tmp_bool);
		
		return e;
	}
	
	/**
	 * The reply must carry show, total and has_subscription, or JSONException is thrown before
	 * anything is changed. hasMore compares how many songs the advanced page covers with the
	 * total. With page 0, show 20 and total 45, nextPage is 1 and 20 < 45 gives true. From page 2,
	 * nextPage is 3 and 60 < 45 gives false.
	 */
	public static SongNavigation updateElement(SongNavigation el, JSONObject data) throws JSONException {
		el.setShow(data.getInt(COLUMN_SHOW));
		el.setTotal(data.getInt(COLUMN_TOTAL));
		el.setHasSubscription(data.getBoolean(COLUMN_HAS_SUBSCRIPTION));
		
		
		int nextPage = el.getPage() + 1;
		int showing = nextPage * el.getShow();
		boolean hasMore = showing < el.getTotal();
		
		el.setPage(nextPage);
		el.setHasMore(hasMore);
		
		return el;
	}
	
	/**
	 * The given object is changed and returned; no copy is made.
	 */
	public static SongNavigation getFavoritesElement(SongNavigation el) {
		el.setShowFavorites(true);
		return el;
	}
	
	/**
	 * Like getFavoritesElement, this changes the passed object and returns it.
	 */
	public static SongNavigation getCategoryElement(SongNavigation el, long categoryId) {
		el.setCategoryId(categoryId);
		return el;
	}
	
	/**
	 * Writes into the caller's bundle and returns it, so the keys can sit alongside other state.
	 * Values at -1 or null are omitted, and getElement then restores them as unset.
	 */
	public static Bundle getBundle(SongNavigation e, Bundle b) {
		int tmp_int = -1;
		boolean tmp_bool = false;
		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_int = e.getPage();
		if (tmp_int != -1) b.putInt(COLUMN_PAGE, tmp_int);
		
		tmp_int = e.getShow();
		if (tmp_int != -1) b.putInt(COLUMN_SHOW, tmp_int);
		
		tmp_int = e.getTotal();
		tmp_bool = e.hasSubscription();
		b.putBoolean(COLUMN_HAS_SUBSCRIPTION, tmp_bool);
		if (tmp_int != -1) b.putInt(COLUMN_TOTAL, tmp_int);
		
		tmp_long = e.getScrollPosition();
		if(tmp_long != -1) b.putLong(COLUMN_SCROLL_POSITION, tmp_long);
		
		tmp_long = e.getCategoryId();
		if (tmp_long != -1) b.putLong(COLUMN_CATEGORY_ID, tmp_long);
		
		tmp_long = e.getArtistId();
		if (tmp_long != -1) b.putLong(COLUMN_ARTIST_ID, tmp_long);
		
		tmp_bool = e.getShowFavorites();
		b.putBoolean(COLUMN_SHOW_FAVORITES, tmp_bool);
		
		tmp_str = e.getQuery();
		if (tmp_str != null) b.putString(COLUMN_QUERY,tmp_str);
		
		tmp_bool = e.hasMore();
		b.putBoolean(COLUMN_HAS_MORE, tmp_bool);
		
		return b;
		
	}
	
	/**
	 * Appends to the caller's list rather than replacing it. show_favorites is always sent as
	 * "true" or "false". Category, artist, query and page are sent only when set. After
	 * updateElement, the page sent is the already advanced value.
	 */
	public static List<NameValuePair> getParams(SongNavigation el, List<NameValuePair> params) {
		long tmp_long = -1;
		String tmp_str = null;
		boolean tmp_bool = false;
		int tmp_int = -1;
	
		tmp_long = el.getCategoryId();
		if (tmp_long != -1) params.add(new BasicNameValuePair(COLUMN_CATEGORY_ID, String.valueOf(tmp_long)));
		
		tmp_long = el.getArtistId();
		if (tmp_long != -1) params.add(new BasicNameValuePair(COLUMN_ARTIST_ID, String.valueOf(tmp_long)));
		
		tmp_bool = el.getShowFavorites();
		params.add(new BasicNameValuePair(COLUMN_SHOW_FAVORITES, String.valueOf(tmp_bool)));
		
		tmp_str = el.getQuery();
		if (tmp_str != null) params.add(new BasicNameValuePair(COLUMN_QUERY, tmp_str));
		
		tmp_int = el.getPage();
		if (tmp_int != -1) params.add(new BasicNameValuePair(COLUMN_PAGE, String.valueOf(tmp_int)));
		
		return params;
	}
}
