package com.evrorix.kbox.model;

/**
 * The session token the server issues at log-in; a session exists while one is held.
 */
public class Token {
	/**
	 * Null until set; the class holds nothing but the token text.
	 */
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
