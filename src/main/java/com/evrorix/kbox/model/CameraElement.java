package com.evrorix.kbox.model;

/**
 * A device camera; the id is its index for Camera.open.
 */
public class CameraElement {
	/**
	 * Defaults to 0, which is also a valid camera index.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
