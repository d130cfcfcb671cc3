/*
 * Adds to Song a MediaElement reference, which stays null until setMediaElement stores one.
 */
package com.evrorix.kbox.model;

public class PlaylistSong extends Song {

	private MediaElement mediaElement;
	
	public MediaElement getMediaElement() {
		return mediaElement;
	}
	
	public void setMediaElement(MediaElement value) {
		this.mediaElement = value;
	}
}
