/*
 * Holds one contact row: a drawable resource id for the icon, a title, and the text shown under
 * it.
 */
package com.evrorix.kbox.model;

public class ContactElement {
	/**
	 * 0 until set; ContactElementDataSource sets it to R.drawable.ic_contact.
	 */
	private int resId;
	private String title;
	private String content;

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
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
}
