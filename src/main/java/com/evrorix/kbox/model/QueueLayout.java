/*
 * Records queue heights and visibility; each height starts at -1, which hasHeight reads as unset.
 */
package com.evrorix.kbox.model;

public class QueueLayout {
	private int visibleHeight = -1;
	private int parentHeight = -1;
	private int height = -1;
	private boolean isVisible = false;

	/**
	 * True for any height except -1, so a stored 0 counts as set.
	 */
	public boolean hasHeight() {
		return (this.height == -1)?false:true;
	}

	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getParentHeight() {
		return this.parentHeight;
	}
	
	/**
	 * Returns the stored value so a caller can assign and use it in one expression.
	 */
	public int setParentHeight(int value) {
		this.parentHeight = value;
		return value;
	}
	
	public int getVisibleHeight() {
		return visibleHeight;
	}
	
	public void setVisibleHeight(int value) {
		this.visibleHeight = value;
	}
	
	public boolean isVisible() {
		return isVisible;
	}
	
	public void setVisible(boolean value) {
		this.isVisible = value;
	}
}
