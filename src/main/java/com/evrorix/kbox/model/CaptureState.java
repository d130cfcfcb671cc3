/*
 * Holds a camera id, starting at -1, and a capturing flag, starting false; the setters store
 * values without any checks.
 */
package com.evrorix.kbox.model;

public class CaptureState {
	private int cameraId = -1;
	private boolean isCapturing = false;
	
	public int getCameraId() {
		return cameraId;
	}
	
	public void setCameraId(int id) {
		this.cameraId = id;
	}	
	
	public boolean isCapturing() {
		return this.isCapturing;
	}	
	
	public void setCapturing(boolean value) {
		this.isCapturing = value;
	}
}
