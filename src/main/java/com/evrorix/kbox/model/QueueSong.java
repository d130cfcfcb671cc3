package com.evrorix.kbox.model;

/**
 * A song in the queue; position is -1 until it is stored.
 */
public class QueueSong extends Song {
	/**
	 * The id and artist id still start at -1, as in Song.
	 */
	private int position = -1;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
