package com.evrorix.kbox.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.View;

import com.evrorix.kbox.Config;
import com.evrorix.kbox.R;
import com.evrorix.kbox.util.db.SQLiteHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Help to persist data to database
 */
public class DataSource {
	/**
	 * SQL open connection
	 */
	private SQLiteDatabase db;
	/**
	 * SQL helper
	 */
	private SQLiteHelper dbHelper;
	/**
	 * Context helper
	 */
	private Context context;
	/**
	 * Null int
	 */
	public static final int NULL_INT = -1;
	/**
	 * SQL ASC order
	 */
	public static final String ORDER_ASC = "ASC";
	/**
	 * SQL DESC order
	 */
	public static final String ORDER_DESC = "DESC";
	/**
	 * Clean errors begin
	 */
	public static final String ERRORS_WRAPPER = "\"";
	/**
	 * Clean errors glue
	 */
	public static final String ERRORS_SEPARATOR = ", ";
	/**
	 * Currency symbol
	 */
	public static final String FORMAT_CURRENCY_VALUE = "$";
	/**
	 * Seconds raw factor
	 */
	public static final int MSEC_SECS = 1000;
	
	/**
	 * Whether search is supported on this device
	 * 
	 * @return boolean
	 */
	public static boolean hasSearchSupport() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * Get field or empty string kind of empty checks
	 * 
	 * @param field
	 * 
	 * @return String
	 */
	public static String getFieldOrEmpty(String field) {
		// Null and empty both map to the localized empty placeholder, so callers never see an
		// empty string back.
		if (field == null || field.length() == 0) {
			field = Config.sharedContext.getString(R.string.empty_field);
		}
		
		return field;
	}
	
	/**
	 * Get leading zeros
	 * 
	 * @param str
	 * @param digits
	 * 
	 * @return String
	 */
	public static String getLeadingZeros(String str, int digits) {
		// Returns null when str is not an integer, so callers must handle null rather than the
		// original text.
		String res = null;
		int num;
		char[] zeros = new char[digits];
		
		try {
			num = Integer.parseInt(str);
			Arrays.fill(zeros, '0');
			// A pattern of N zeros pads to at least N digits, e.g. "7" with 2 gives "07"; longer
			// numbers are not truncated, "123" stays "123".
			DecimalFormat format = new DecimalFormat(String.valueOf(zeros));
			res = format.format(num);
		} catch (NumberFormatException e) {
			// not a number, result stays null
		}
		
		return res;
	}
	
	/**
	 * Convert boolean value to integer (SQL style)
	 * 
	 * @param true/false state
	 * 
	 * @return int
	 */
	public static int getBooleanInt(boolean val) {
		return val ? 1 : 0;
	}
	
	/**
	 * Convert int value to boolean
	 * 
	 * @param true/false state
	 * 
	 * @return boolean
	 */
	public static boolean getIntBoolean(int val) {
		return val != 0;
	}
	
	/**
	 * Get numeric value for boolean
	 * 
	 * @param true/false state
	 * 
	 * @return String
	 */
	public static String getBooleanIntString(boolean state) {
		return String.valueOf((state) ? 1 : 0);
	}
	
	/**
	 * Build a popup menu for device if possible
	 * 
	 * @param context
	 * @param v
	 * @param actionList
	 * @param actions
	 * 
	 * @return PopupMenu
	 */
	public static PopupMenu getPopupMenu(Context context, View v, int actionList, SparseIntArray actions) {
		PopupMenu menu = new PopupMenu(context, v);
		int size = actions.size();
		Integer key;
		int resId;
		String name;
		
		for (int i = 0; i < size; i++) {
			key = actions.keyAt(i);
			
			// check if key matches bit mask filter
			if ((key & actionList) == key) {
				resId = actions.get(key);
				name = context.getString(resId);
				
				// The item id is the index in actions, not the key, so click handlers must map
				// back through keyAt.
				menu.getMenu().add(Menu.NONE, i, Menu.NONE, name);
			}
		}
		
		return menu;
	}
	
	/**
	 * Get external storage media dir if possible
	 * 
	 * @return File
	 */
	public static File getMediaDir() {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "kbox");
		
		// Returns null when the directory is missing and cannot be created, so callers must
		// null-check.
		if (!f.exists() && !f.mkdirs()) {
			Log.e("Kbox", "unable to create media files");
			f = null;
		}
		
		return f;
	}
	
	/**
	 * Get raw date timestamp
	 * 
	 * @param secs
	 * 
	 * @return time
	 */
	public static long getTimestamp(long secs) {
		// Seconds to milliseconds, e.g. 90 gives 90000; values above about 9.2e15 seconds
		// overflow.
		long msecs = secs * MSEC_SECS;
		return msecs;
	}
	
	/**
	 * Get current timestamp in msecs
	 * 
	 * @return msecs
	 */
	public static long getCurrentTimestamp() {
		Date date = new Date();
		long msecs = date.getTime();
		
		return msecs;
	}
	
	/**
	 * Get date from time
	 * 
	 * @param d
	 * 
	 * @return String
	 */
	public static String dateToString(Date d) {
		DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM);
		df.setTimeZone(TimeZone.getDefault());
		
		return df.format(d);
	}
	
	/**
	 * Get formatted date timestamp
	 * 
	 * @param msecs
	 * 
	 * @return String
	 */
	public static String dateFromTimestamp(long msec) {
		String res = "-";
		Date date;
		
		// NULL_INT marks an unset time and renders as "-"; any other value, including 0, is
		// formatted as a date.
		if (msec != NULL_INT) {
			date = new Date(msec);
			res = dateToString(date);
		}
		
		return res;
	}
	
	/**
	 * Remove HTML tags from text
	 * 
	 * @param str
	 * 
	 * @return String
	 */
	public static String escapeHtml(String str) {
		return Html.fromHtml(str).toString();
	}
	
	/**
	 * Get a number as string
	 * 
	 * @param num
	 * 
	 * @return String
	 */
	public static String numberFormat(long num) {
		String res;
		
		// Pads single digits only, e.g. 5 gives "05"; negatives also get a "0" prefix, e.g. -3
		// gives "0-3".
		if (num <= 9) {
			res = "0" + num;
		} else {
			res = num + "";
		}
		
		return res;
	}
	
	/**
	 * Msecs to seconds
	 * 
	 * @param msecs
	 * 
	 * @return long
	 */
	public static long msecsToSecs(long msecs) {
		// Integer division truncates toward zero, e.g. 1999 gives 1 and -500 gives 0.
		return msecs / MSEC_SECS;
	}
	
	/**
	 * Format number in currency format
	 * 
	 * @param el
	 * 
	 * @return String
	 */
	public static String currencyFormat(double el) {
		// Uses the default locale's currency, not FORMAT_CURRENCY_VALUE.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		return nf.format(el);
	}
	
	/**
	 * Get printable errors string
	 * 
	 * @param errors
	 * 
	 * @return String
	 * @throws JSONException 
	 */
	public static String getValidationErrors(JSONArray errors) throws JSONException {
		ArrayList<String> strErrs = new ArrayList<>();
		int size = errors.length();
		
		for (int i = 0; i < size; i++) {
			// Strips every double quote from each message before joining with ", ".
			strErrs.add(errors.getString(i).replaceAll(ERRORS_WRAPPER, ""));
		}
		return TextUtils.join(ERRORS_SEPARATOR, strErrs);
	}
	
	/**
	 * Constructor
	 * 
	 * @param c (Context)
	 */
	protected DataSource(Context c) {
		this.dbHelper = new SQLiteHelper(c);
		this.setContext(c);
	}

	/**
	 * Connect to database
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// Must be called before getDb is used; until then db is null.
		this.db = this.dbHelper.getWritableDatabase();
	}
	
	/**
	 * Close connection
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Getter DB
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Getter DBHelper
	 * 
	 * @return SQLiteHelper
	 */
	public SQLiteHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Setter DB
	 * 
	 * @param db
	 */
	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Setter DBHelper
	 * 
	 * @param dbHelper
	 */
	public void setDbHelper(SQLiteHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Getter context
	 * 
	 * @return context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Setter context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
