/*
 * Converts JSON currency records into Subscription.Currency models, and turns a currency back into
 * a POST parameter. getData walks a JSON array and passes each object to getElement, which reads
 * the "key", "name" and "paypal" strings and strips HTML tags from the name only. getListAdapter
 * wraps that list in an adapter built with the inherited context. A missing field throws
 * JSONException and aborts the whole list.
 */
package com.evrorix.kbox.dao;

import android.content.Context;

import com.evrorix.kbox.adapter.CurrencyListAdapter;
import com.evrorix.kbox.model.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Currency data helper
 */
public class CurrencyDataSource extends DataSource {
	/**
	 * Column identifiers
	 */
	public static final String COLUMN_KEY = "currency";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PAYPAL = "paypal";
	/**
	 * Field identifiers
	 */
	public static final String FIELD_KEY = "key";
	
	public CurrencyDataSource(Context c) {
		super(c);
	}
	
	public static ArrayList<Subscription.Currency> getData(JSONArray data) throws JSONException {
		ArrayList<Subscription.Currency> list = new ArrayList<>();
		Subscription.Currency el;
		JSONObject raw;
		int len = data.length();
		
		for (int i = 0; i < len; i++) {
			raw = data.getJSONObject(i);
			el = getElement(raw);
			list.add(el);
		}
		
		return list;
	}
	
	public static Subscription.Currency getElement(JSONObject data) throws JSONException {
		Subscription.Currency el = Subscription.currencyInstance();
		el.setKey(data.getString(FIELD_KEY));
		el.setName(escapeHtml(data.getString(COLUMN_NAME)));
		el.setPaypal(data.getString(COLUMN_PAYPAL));
		
		return el;
	}
	
	public CurrencyListAdapter getListAdapter(JSONArray data) throws JSONException {
		CurrencyListAdapter el = new CurrencyListAdapter(getContext(), getData(data));
		
		return el;
	}
	
	/**
	 * Get POST data
	 * 
	 * @param el
	 * @param fields
	 * 
	 * @return List
	 */
	public static List<NameValuePair> getParams(Subscription.Currency el, List<NameValuePair> fields) {
		// currency
		fields.add(new BasicNameValuePair(COLUMN_KEY, el.getKey()));
		
		// The caller's list is changed in place and also returned, so calls can be chained; the
		// key read from the JSON field "key" is sent under the name "currency".
		return fields;
	}
}
