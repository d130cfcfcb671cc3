/*
 * Builds State objects from a server JSON array, either as a plain list or wrapped in a spinner
 * ArrayAdapter that uses the platform's simple spinner layouts.
 */
package com.evrorix.kbox.dao;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrorix.kbox.model.State;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateDataSource extends DataSource {

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_COUNTRY_ID = "country_id";
	public static final String COLUMN_NAME = "name";
	
	protected StateDataSource(Context c) {
		super(c);
	}

	public static ArrayList<State> getStates(JSONArray data) throws JSONException {
		int length = data.length();
		JSONObject obj;
		ArrayList<State> list = new ArrayList<State>();
		State c;
		
		for (int i = 0;i < length;i++) {
			obj = data.getJSONObject(i);
			c = getState(obj);
			list.add(c);
		}
		
		return list;
	}
	
	/**
	 * ArrayAdapter shows each row using State.toString(). The dropdown resource is set separately
	 * from the closed-spinner layout.
	 */
	public static ArrayAdapter<State> getStates(Context context,JSONArray data) throws JSONException {
		ArrayAdapter<State> adapter = new ArrayAdapter<State>(context,android.R.layout.simple_spinner_item,getStates(data));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
	
	/**
	 * id, country_id and name are all required. A missing key throws JSONException, which aborts
	 * the whole getStates call rather than skipping that entry.
	 */
	public static State getState(JSONObject data) throws JSONException {
		State c = new State();
		c.setId(data.getLong(COLUMN_ID));
		c.setCountryId(data.getLong(COLUMN_COUNTRY_ID));
		c.setName(data.getString(COLUMN_NAME));
		return c;
	}
	
}
