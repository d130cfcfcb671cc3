/*
 * Carries one ArtistNavigation between saved state, request and reply. getElement reads it from a
 * Bundle, getParams writes query and page into the next request, updateElement folds the reply's
 * show and total in, and getBundle saves it again.
 */
package com.evrorix.kbox.dao;

import android.os.Bundle;

import com.evrorix.kbox.model.ArtistNavigation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging and search state of the artist list, in the saved state, the request and the response.
 */
public class ArtistNavigationDataSource {

	public static final String COLUMN_PAGE = "page";
	public static final String COLUMN_SHOW = "show";
	public static final String COLUMN_TOTAL = "total";
	public static final String COLUMN_QUERY = "query";
	public static final String COLUMN_SCROLL_POSITION = "scroll_position";
	public static final String COLUMN_HAS_MORE = "has_more";

	/**
	 * Absent keys leave the element's defaults.
	 */
	public static ArtistNavigation getElement(Bundle b) {
		ArtistNavigation e = new ArtistNavigation();
		e.setPage(b.getInt(COLUMN_PAGE, 0));
		// -1 for show and total marks values not yet received from the server.
		e.setShow(b.getInt(COLUMN_SHOW, -1));
		e.setTotal(b.getInt(COLUMN_TOTAL, -1));
		e.setScrollPosition(b.getLong(COLUMN_SCROLL_POSITION, -1));
		String query = b.getString(COLUMN_QUERY);
		// A missing query keeps the element's own default instead of null.
		if (query != null) e.setQuery(query);
		e.setHasMore(b.getBoolean(COLUMN_HAS_MORE, false));
		return e;
	}

	/**
	 * Call once per page received: advances the page and works out whether more remain.
	 */
	public static ArtistNavigation updateElement(ArtistNavigation el, JSONObject data) throws JSONException {
		el.setShow(data.getInt(COLUMN_SHOW));
		el.setTotal(data.getInt(COLUMN_TOTAL));
		// The page counts the pages received, so the value getParams sends is the next one to
		// fetch: 0 first, then 1 after the first reply.
		int nextPage = el.getPage() + 1;
		el.setPage(nextPage);
		// With show 20 and total 45, the checks are 20<45 and 40<45, so more remain after the
		// first two replies; after the third, 60<45 is false.
		el.setHasMore(nextPage * el.getShow() < el.getTotal());
		return el;
	}

	public static Bundle getBundle(ArtistNavigation el, Bundle b) {
		b.putInt(COLUMN_PAGE, el.getPage());
		b.putInt(COLUMN_SHOW, el.getShow());
		b.putInt(COLUMN_TOTAL, el.getTotal());
		b.putLong(COLUMN_SCROLL_POSITION, el.getScrollPosition());
		b.putString(COLUMN_QUERY, el.getQuery());
		b.putBoolean(COLUMN_HAS_MORE, el.hasMore());
		return b;
	}

	public static List<NameValuePair> getParams(ArtistNavigation el, List<NameValuePair> params) {
		// Only query and page are sent; show and total come back from the server.
		params.add(new BasicNameValuePair(COLUMN_QUERY, el.getQuery()));
		params.add(new BasicNameValuePair(COLUMN_PAGE, String.valueOf(el.getPage())));
		return params;
	}
}
