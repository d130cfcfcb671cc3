/*
 * Describes one catalogue song: its own id and its artist's id, name, description, file extension,
 * artist name, thumbnail URL and a favorite flag. QueueSong extends it with a queue position.
 */
package com.evrorix.kbox.model;

/**
 * Ids are -1 until set.
 */
public class Song {
	private long id = -1;
	private long artistId = -1;
	private String name;
	private String description;
	private String extension;
	private String artistName;
	private String thumbUrl;
	private boolean favorite;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Flips the flag in memory only, so false becomes true and a second call restores false;
	 * nothing in this class stores the change.
	 */
	public void toggleFavorite() {
		this.favorite = !this.favorite;
	}
}
