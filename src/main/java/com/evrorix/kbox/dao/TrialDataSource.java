/*
 * Parses a free-trial offer from JSON and, when a response carries one, shows its name and message
 * in an information dialog with a single OK button.
 */
package com.evrorix.kbox.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evrorix.kbox.model.Trial;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialDataSource extends DataSource {

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DAYS = "days";
	public static final String COLUMN_MESSAGE = "message";
	
	public TrialDataSource(Context c) {
		super(c);
	}

	/**
	 * id, days, name and message are all required; any missing key throws JSONException.
	 */
	public static Trial getElement(JSONObject data) throws JSONException {
		Trial el = new Trial();
		long tmpLong;
		int tmpInt;
		String tmpStr;
		
		tmpLong = data.getLong(COLUMN_ID);
		el.setId(tmpLong);
		
		tmpInt = data.getInt(COLUMN_DAYS);
		el.setDays(tmpInt);
		
		tmpStr = data.getString(COLUMN_NAME);
		el.setName(tmpStr);
		
		tmpStr = data.getString(COLUMN_MESSAGE);
		el.setMessage(tmpStr);
		
		return el;
	}
	
	/**
	 * Returns true only when the response has a "trial" object. optJSONObject gives null when the
	 * key is absent or not an object, so no dialog is shown and false is returned. The listener
	 * receives the OK click.
	 */
	public static boolean renderTrialDialog(JSONObject response, Activity activity, DialogInterface.OnClickListener listener) throws JSONException {
		boolean success = false;
		
		JSONObject data = response.optJSONObject("trial");
		
		if (data != null) {
			Trial trial = getElement(data);
			success = true;
			
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(trial.getName())
				.setMessage(trial.getMessage())
				.setNeutralButton(android.R.string.ok, listener)
				.show();
		}
		
		return success;
	}
}
