/*
 * Plain holder of one subscription: its type name, length in days, status text, and the acquired
 * and expiry times.
 */
package com.evrorix.kbox.model;

/**
 * Times are in seconds, -1 while unknown; status is one of the server's states, such as "created" or "cancelled".
 */
public class AppUserSubscription {
	private String subscriptionTypeName;
	/**
	 * Starts at 0 when unset, unlike the two times, which start at -1.
	 */
	private int subscriptionDays;
	private String status;
	/**
	 * The -1 default means unknown, so a caller must test for it before treating the value as
	 * seconds.
	 */
	private long acquiredAt = -1;
	private long expiresAt = -1;

	public String getSubscriptionTypeName() {
		return subscriptionTypeName;
	}

	public void setSubscriptionTypeName(String subscriptionTypeName) {
		this.subscriptionTypeName = subscriptionTypeName;
	}

	public int getSubscriptionDays() {
		return subscriptionDays;
	}

	public void setSubscriptionDays(int subscriptionDays) {
		this.subscriptionDays = subscriptionDays;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getAcquiredAt() {
		return acquiredAt;
	}

	public void setAcquiredAt(long acquiredAt) {
		this.acquiredAt = acquiredAt;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}
}
