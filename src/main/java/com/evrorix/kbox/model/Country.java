/*
 * Holds a country's code and name, and exposes the name only through toString.
 */
package com.evrorix.kbox.model;

public class Country {
	private String countryCode;
	private String name;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns null before setName has been called.
		return name;
	}
}
