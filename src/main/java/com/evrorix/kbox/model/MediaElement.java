/*
 * Holds where to stream one item from, either as separate protocol, endpoint, port and path parts
 * or as a whole video URL, together with a play type.
 */
package com.evrorix.kbox.model;

/**
 * Play type 1 is full play, 0 a preview and -1 unauthorized; port is -1 until set.
 */
public class MediaElement {
	private String protocol;
	private String endpoint;
	/**
	 * -1 means no port was given; this class itself never builds a URL from the parts.
	 */
	private int port = -1;
	private String path;
	private String videoUrl;
	/**
	 * Defaults to -1, so an element whose type was never set reads as unauthorized.
	 */
	private int playType = -1;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public boolean hasProtocol() {
		// Checks for null only, so an empty protocol string counts as present.
		return protocol != null;
	}
}
