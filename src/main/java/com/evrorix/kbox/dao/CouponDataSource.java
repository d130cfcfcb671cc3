package com.evrorix.kbox.dao;

import android.os.Bundle;

import com.evrorix.kbox.model.Coupon;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The coupon code as typed, in the saved state and in the redeem request.
 */
public class CouponDataSource {

	public static final String COLUMN_CODE = "code";

	/**
	 * An empty bundle gives a coupon with an empty code.
	 */
	public static Coupon getElement(Bundle bundle) {
		Coupon el = new Coupon();
		String code = bundle.getString(COLUMN_CODE);
		// Skipping null keeps the model's empty default, so a restored coupon's code is never
		// null.
		if (code != null) el.setCode(code);
		return el;
	}

	public static Coupon updateElement(Coupon el, String code) {
		el.setCode(code);
		return el;
	}

	public static Bundle getBundle(Coupon el, Bundle bundle) {
		bundle.putString(COLUMN_CODE, el.getCode());
		return bundle;
	}

	public static List<NameValuePair> getParams(Coupon el, List<NameValuePair> params) {
		// Sent exactly as held, an empty code included.
		params.add(new BasicNameValuePair(COLUMN_CODE, el.getCode()));
		return params;
	}
}
