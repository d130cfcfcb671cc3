/*
 * Holds a recording's id, name, artist name and capture time, which also defaults to -1 until set.
 */
package com.evrorix.kbox.model;

/**
 * A recording; the id is -1 until the database assigns one.
 */
public class Video {
	private long id = -1;
	private String name;
	private String artistName;
	private long capturedAt = -1;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public long getCapturedAt() {
		return capturedAt;
	}

	public void setCapturedAt(long capturedAt) {
		this.capturedAt = capturedAt;
	}

	/**
	 * True only while id is still -1; setting any other id, including 0, makes it false.
	 */
	public boolean isNew() {
		return id == -1;
	}
}
