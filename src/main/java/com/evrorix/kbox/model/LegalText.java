/*
 * Holds a legal text's id, title and content. The id defaults to 0, not -1 as in the other models.
 */
package com.evrorix.kbox.model;

/**
 * Content stays null until it is loaded.
 */
public class LegalText {
	private long id;
	private String title;
	private String content;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean hasContent() {
		// An empty string counts as loaded; only null means the content has not been loaded yet.
		return content != null;
	}
}
