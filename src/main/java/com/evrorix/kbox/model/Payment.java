/*
 * Holds one card payment as strings: the holder's first and last names, card number, card type,
 * CVV, expiry month and year, billing address with country code, and a token. Only the card
 * number, CVV, expiry, token and the joined full name can be read back; the other fields are set
 * but have no getter here.
 */
package com.evrorix.kbox.model;

/**
 * Month and year are kept as typed.
 */
public class Payment {
	private String name;
	private String lastNames;
	private String cardNumber;
	private String cardType;
	private String cvv;
	private String month;
	private String year;
	private String street;
	private String city;
	private String state;
	private String zip;
	private String countryCode;
	private String token;

	public void setName(String name) {
		this.name = name;
	}

	public void setLastNames(String lastNames) {
		this.lastNames = lastNames;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Joins with one space, so Ana and Lopez give "Ana Lopez"; an unset part appears as the text
	 * null through string concatenation.
	 */
	public String getFullName() {
		return name + " " + lastNames;
	}
}
