/*
 * Maps each JSON object in the server's array to a Country and wraps the list in the platform's
 * spinner ArrayAdapter. The adapter shows each row through Country.toString, which returns the
 * name.
 */
package com.evrorix.kbox.dao;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrorix.kbox.model.Country;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the country spinner from the server's list; code and name are required.
 */
public class CountryDataSource {

	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_NAME = "name";

	/**
	 * A missing code or name, or an entry that is not an object, throws JSONException and no
	 * adapter is returned. An empty array gives an empty spinner.
	 */
	public static ArrayAdapter<Country> getListAdapter(Context context, JSONArray data) throws JSONException {
		ArrayList<Country> list = new ArrayList<Country>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			Country c = new Country();
			c.setCountryCode(obj.getString(COLUMN_CODE));
			c.setName(obj.getString(COLUMN_NAME));
			list.add(c);
		}
		ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(context, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
