/*
 * Mutable holder for playback values: three long positions or times starting at 0 and two
 * independent flags, with setters that store whatever they are given.
 */
package com.evrorix.kbox.model;

public class MediaState {
	
	private long playTime = 0;
	private long pausePosition = 0;
	private long position = 0;
	private boolean isPlaying = true;	// Playing by default
	
	/**
	 * Separate from isPlaying; setting one flag never changes the other.
	 */
	private boolean dialogIsPlaying = false;
	
	public long getPosition() {
		return position;
	}
	public void setPosition(long position) {
		this.position = position;
	}

	public long getPausePosition() {
		return pausePosition;
	}
	
	public void setPausePosition(long value) {
		this.pausePosition = value;
	}
	
	public long getPlayTime() {
		return playTime;
	}
	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}
	
	public void setPlaying(boolean value) {
		this.isPlaying = value;
	}
	
	public boolean isDialogIsPlaying() {
		return dialogIsPlaying;
	}
	
	public void setDialogIsPlaying(boolean value) {
		this.dialogIsPlaying = value;
	}
}
