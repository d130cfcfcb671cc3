/*
 * Maps subscription plans from JSON into Subscription objects and wraps them in a
 * SubscriptionListAdapter bound to this instance's context. It also carries a chosen plan through
 * a Bundle and builds the signup request parameters. The currency key is not in the plan JSON. It
 * must be set with setCurrency, or restored by getElement(Bundle), before getSignupParams sends
 * it. The signup URL arrives in a separate reply that is handled by setSignupData.
 */
package com.evrorix.kbox.dao;

import android.content.Context;
import android.os.Bundle;

import com.evrorix.kbox.adapter.SubscriptionListAdapter;
import com.evrorix.kbox.model.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionDataSource extends DataSource {

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PRICE_VALUE = "subscription_price_value";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TRIAL= "trial";
	public static final String COLUMN_SIGNUP_URL = "signup_url";
	public static final String COLUMN_ONLY_OPENPAY = "only_openpay";
	public static final String COLUMN_CURRENCY_KEY = "currency";
	
	public SubscriptionDataSource(Context c) {
		super(c);
	}

	public ArrayList<Subscription> getData(JSONArray data) throws JSONException {
		JSONObject obj;
		Subscription el;
		int length = data.length();
		ArrayList<Subscription> list = new ArrayList<Subscription>();
		
		for(int i = 0;i < length;i++) {
			obj = data.getJSONObject(i);
			el = getElement(obj);
			list.add(el);
		}
		return list;
	}
	
	/**
	 * id, subscription_price_value and name are required. isNull is true both for a missing key
	 * and for JSON null, so the trial is parsed only when an object is present. Errors inside the
	 * trial propagate.
	 */
	public static Subscription getElement(JSONObject data) throws JSONException {
		Subscription el = new Subscription();
		el.setId(data.getLong(COLUMN_ID));
		el.setPriceValue(data.getDouble(COLUMN_PRICE_VALUE));
		el.setName(data.getString(COLUMN_NAME));
		if (!data.isNull(COLUMN_TRIAL)) el.setTrial(TrialDataSource.getElement(data.getJSONObject(COLUMN_TRIAL)));
		return el;
	}
	
	/**
	 * Only the signup URL is taken from this reply; the other fields are left untouched.
	 */
	public static void setSignupData(Subscription el, JSONObject data) throws JSONException {
		el.setSignupUrl(data.getString(COLUMN_SIGNUP_URL));
	}
	
	public SubscriptionListAdapter getListAdapter(JSONArray data, Subscription.Currency currency) throws JSONException {
		return getListAdapter(data,currency,null);
	}
	
	/**
	 * mCallback may be null, which is what the two-argument overload passes.
	 */
	public SubscriptionListAdapter getListAdapter(JSONArray data, Subscription.Currency currency,
			SubscriptionListAdapter.OnSubscriptionItemSelect mCallback) throws JSONException {
		SubscriptionListAdapter el = new SubscriptionListAdapter(getContext(),getData(data),currency,mCallback);
		return el;
	}
	
	/**
	 * The id is always added, even when it is -1. The currency key is whatever setCurrency or a
	 * restored bundle left on the plan.
	 */
	public static List<NameValuePair> getSignupParams(Subscription el,List<NameValuePair> params) {
		long tmp_long = -1;
		String tmp_str = null;
		
		tmp_long = el.getId();
		params.add(new BasicNameValuePair(COLUMN_ID, String.valueOf(tmp_long)));
		tmp_str = el.getCurrencyKey();
		params.add(new BasicNameValuePair(COLUMN_CURRENCY_KEY,tmp_str));
		
		return params;
	}
	
	/**
	 * only_openpay is sent as the string "1".
	 */
	public static List<NameValuePair> getOpenPayParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair(COLUMN_ONLY_OPENPAY, String.valueOf(1)));
		return params;
	}
	
	/**
	 * A null bundle yields an empty Subscription. The price falls back to 0 when its key is
	 * absent. The trial and signup URL are not carried through the bundle.
	 */
	public static Subscription getElement(Bundle b) {
		Subscription e = new Subscription();
		long tmp_long = -1;
		double tmp_double = 0;
		String tmp_str = null;
		
		if (b != null) {
			tmp_long = b.getLong(COLUMN_ID,-1);
			if (tmp_long != -1)e.setId(tmp_long);

			tmp_double = b.getDouble(COLUMN_PRICE_VALUE,0);
			e.setPriceValue(tmp_double);

			tmp_str = b.getString(COLUMN_NAME);
			if (tmp_str != null) e.setName(tmp_str);
			
			tmp_str = b.getString(COLUMN_CURRENCY_KEY);
			if (tmp_str != null) e.setCurrencyKey(tmp_str);
		}
		
		return e;
	}
	
	/**
	 * The id is skipped at -1 and null strings are skipped, but the price is always written. That
	 * matches getElement's 0 default.
	 */
	public static Bundle getBundle(Subscription e,Bundle b) {
		long tmp_long = -1;
		double tmp_double = 0;
		String tmp_str = null;
		
		tmp_long = e.getId();
		if (tmp_long != -1) b.putLong(COLUMN_ID, tmp_long);
		
		tmp_double = e.getPriceValue();
		b.putDouble(COLUMN_PRICE_VALUE,tmp_double);
		
		tmp_str = e.getName();
		if (tmp_str != null) b.putString(COLUMN_NAME,tmp_str);
		
		tmp_str = e.getCurrencyKey();
		if (tmp_str != null) b.putString(COLUMN_CURRENCY_KEY,tmp_str);
		
		return b;
	}
	
	public static void setCurrency(Subscription el, Subscription.Currency currency) {
		el.setCurrencyKey(currency.getKey());
	}
	
	/**
	 * The number is formatted by DataSource.currencyFormat, and the currency's getPaypal value is
	 * then appended after a single space.
	 */
	public static String getPrice(Subscription el, Subscription.Currency currency) {
		String s = new String();
		
		s += DataSource.currencyFormat(el.getPriceValue());
		s += " " + currency.getPaypal();
		
		return s;
	}
}
