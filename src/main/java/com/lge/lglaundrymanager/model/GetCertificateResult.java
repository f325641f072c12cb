/*
 * Holds a PEM certificate string and a list of subscription strings read from JSON; only the first
 * subscription is exposed to callers.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCertificateResult {
	@SerializedName("certificatePem")
	@Expose
	private String certificatePem;
	@SerializedName("subscriptions")
	@Expose
	private List<String> subscriptions = null;

	/**
	 * @return The certificatePem
	 */
	public String getCertificatePem() {
		return certificatePem;
	}

	/**
	 * Gives the first entry, or null when the list is missing or empty, so callers must check for
	 * null.
	 */
	public String getSubscription() {
		if ( subscriptions != null && !subscriptions.isEmpty() ) {
			return subscriptions.get(0);
		}
		return null;
	}
}
