/*
 * Describes one plan: id, name, price, currency key, signup URL and an optional Trial. The static
 * nested Currency separately holds a currency's key, name and paypal value; currencyInstance is
 * its factory and returns a new, empty one on each call.
 */
package com.evrorix.kbox.model;

/**
 * A plan; trial is null when it has no trial offer.
 */
public class Subscription {
	private long id;
	private String name;
	/**
	 * A double, so a price such as 9.99 is held as the nearest binary value rather than exactly.
	 */
	private double priceValue;
	private String currencyKey;
	private String signupUrl;
	private Trial trial;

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

	public double getPriceValue() {
		return priceValue;
	}

	public void setPriceValue(double priceValue) {
		this.priceValue = priceValue;
	}

	public String getCurrencyKey() {
		return currencyKey;
	}

	public void setCurrencyKey(String currencyKey) {
		this.currencyKey = currencyKey;
	}

	/**
	 * Write-only here: the signup URL has no getter in this class.
	 */
	public void setSignupUrl(String signupUrl) {
		this.signupUrl = signupUrl;
	}

	public Trial getTrial() {
		return trial;
	}

	public void setTrial(Trial trial) {
		this.trial = trial;
	}

	public static Currency currencyInstance() {
		return new Currency();
	}

	public static class Currency {
		private String key;
		private String name;
		private String paypal;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPaypal() {
			return paypal;
		}

		public void setPaypal(String paypal) {
			this.paypal = paypal;
		}
	}
}
