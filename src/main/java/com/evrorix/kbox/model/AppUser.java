/*
 * Holds a user's profile and sign-up form fields as plain getters and setters, including both
 * password fields and the terms flag. isNew is the only value derived from them.
 */
package com.evrorix.kbox.model;

/**
 * Id and county id are -1 until known; the default user keeps id -1, so it reads as new.
 */
public class AppUser {
	/**
	 * Stays -1 until a stored id is set, and until then isNew returns true.
	 */
	private long id = -1;
	private String name;
	private String lastNames;
	private String mail;
	private String password;
	/**
	 * Kept separate from password; this class never compares the two.
	 */
	private String passwordConfirmation;
	private String phone;
	private String postalCode;
	private String address;
	/**
	 * -1 means no county has been chosen. countyName and stateName are separate text fields and
	 * are not kept in step with this id.
	 */
	private long countyId = -1;
	private String countyName;
	private String stateName;
	private String fbToken;
	/**
	 * False by default, so a freshly built user has not accepted the terms.
	 */
	private boolean termsAndConditions;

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

	public String getLastNames() {
		return lastNames;
	}

	public void setLastNames(String lastNames) {
		this.lastNames = lastNames;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordConfirmation() {
		return passwordConfirmation;
	}

	public void setPasswordConfirmation(String passwordConfirmation) {
		this.passwordConfirmation = passwordConfirmation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getCountyId() {
		return countyId;
	}

	public void setCountyId(long countyId) {
		this.countyId = countyId;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getFbToken() {
		return fbToken;
	}

	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	public void setTermsAndConditions(boolean termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}

	/**
	 * This is the getter for termsAndConditions; there is no isTermsAndConditions method.
	 */
	public boolean acceptsTermsAndConditions() {
		return termsAndConditions;
	}

	public boolean isNew() {
		// The check is for exactly -1, so an id of 0 counts as an existing user.
		return id == -1;
	}
}
