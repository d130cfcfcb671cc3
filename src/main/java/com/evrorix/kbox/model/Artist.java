/*
 * Holds an artist's id, name and thumbnail address; isNew reports whether the id is still the -1
 * default.
 */
package com.evrorix.kbox.model;

public class Artist {
	private long id = -1;
	private String name;
	private String thumbUrl;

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

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public boolean isNew() {
		return id == -1;
	}
}
