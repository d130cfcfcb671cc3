/*
 * Holds a trial offer's id, length in days, name and message; the id can be set but has no getter,
 * so it cannot be read back here.
 */
package com.evrorix.kbox.model;

public class Trial {
	private long id;
	private int days;
	private String name;
	private String message;

	public void setId(long id) {
		this.id = id;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
