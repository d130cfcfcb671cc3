/*
 * Plain holder for a playlist's id, name, image URL and an integer liked value, each readable and
 * writable through its own getter and setter.
 */
package com.evrorix.kbox.model;

public class Playlist {
	private long id;
	private String name;
	private int liked;
	private String imageUrl;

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

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
