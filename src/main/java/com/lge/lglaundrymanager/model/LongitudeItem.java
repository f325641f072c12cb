/*
 * Holds one latitude and longitude pair read from JSON as strings.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LongitudeItem {
	@SerializedName("latitude")
	@Expose
	private String latitude;
	@SerializedName("longitude")
	@Expose
	private String longitude;

	/**
	 * Both getters turn a missing value into "" rather than null.
	 */
	public String getLatitude() {
		if (latitude == null)
			return "";
		return latitude;
	}

	public String getLongitude() {
		if (longitude == null)
			return "";
		return longitude;
	}
}
