/*
 * Holds a state's id, its country's id and its name; only the name can be read, as the result of
 * toString.
 */
package com.evrorix.kbox.model;

public class State {
	private long id;
	private long countryId;
	private String name;

	public void setId(long id) {
		this.id = id;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
