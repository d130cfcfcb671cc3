package com.evrorix.kbox.model;

public class Coupon {
	/**
	 * Starts as an empty string rather than null, so getCode always returns text before anything
	 * is typed.
	 */
	private String code = "";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
