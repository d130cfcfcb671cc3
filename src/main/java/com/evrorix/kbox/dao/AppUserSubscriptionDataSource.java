/*
 * Parses the subscription object into an AppUserSubscription and formats it for display. The
 * status checks compare against two constants, and the date helpers pass stored seconds through
 * DataSource before formatting.
 */
package com.evrorix.kbox.dao;

import com.evrorix.kbox.model.AppUserSubscription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user's subscription from /my/subscription.json; times come in seconds.
 */
public class AppUserSubscriptionDataSource {

	public static final String FIELD_TYPE_NAME = "subscription_type_name";
	public static final String FIELD_DAYS = "subscription_days";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_ACQUIRED_AT = "acquired_at";
	public static final String FIELD_EXPIRES_AT = "expires_at";

	/**
	 * Any other status value is neither created nor cancelled.
	 */
	public static final String STATUS_CREATED = "created";
	public static final String STATUS_CANCELLED = "cancelled";

	/**
	 * Type name, days and status are required; a null time stays unknown.
	 */
	public static AppUserSubscription getElement(JSONObject data) throws JSONException {
		AppUserSubscription el = new AppUserSubscription();
		el.setSubscriptionTypeName(data.getString(FIELD_TYPE_NAME));
		el.setSubscriptionDays(data.getInt(FIELD_DAYS));
		el.setStatus(data.getString(FIELD_STATUS));
		// isNull is also true for an absent key, so a missing time is treated like a JSON null.
		if (!data.isNull(FIELD_ACQUIRED_AT)) el.setAcquiredAt(data.getLong(FIELD_ACQUIRED_AT));
		if (!data.isNull(FIELD_EXPIRES_AT)) el.setExpiresAt(data.getLong(FIELD_EXPIRES_AT));
		return el;
	}

	public static boolean elementIsCancelled(AppUserSubscription el) {
		return STATUS_CANCELLED.equals(el.getStatus());
	}

	public static boolean elementIsCreated(AppUserSubscription el) {
		return STATUS_CREATED.equals(el.getStatus());
	}

	public static String getAcquiredAtDate(AppUserSubscription el) {
		return getDate(el.getAcquiredAt());
	}

	public static String getExpiresAtDate(AppUserSubscription el) {
		return getDate(el.getExpiresAt());
	}

	/**
	 * An unknown time renders as "-".
	 */
	private static String getDate(long secs) {
		// Only real values go through getTimestamp, so the NULL_INT marker reaches
		// dateFromTimestamp unchanged instead of being scaled.
		return DataSource.dateFromTimestamp(secs == DataSource.NULL_INT ? DataSource.NULL_INT : DataSource.getTimestamp(secs));
	}
}
