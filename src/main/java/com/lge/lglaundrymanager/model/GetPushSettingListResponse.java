/*
 * Wraps a JSON array of push settings, each with a device id, a state and a time, plus a result
 * code.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPushSettingListResponse {
	@SerializedName("result")
	@Expose
	private PushItem[] result;
	@SerializedName("resultCode")
	@Expose
	private String resultCode;

	/**
	 * Hands back a shallow copy: reordering the returned array leaves the stored one intact, but
	 * the PushItem objects are shared.
	 */
	public PushItem[] getResult() {
		if (result == null)
			return null;
		return result.clone();
	}

	/**
	 * A missing code reads as an empty string, never null.
	 */
	public String getResultCode() {
		if (resultCode == null)
			return "";
		return resultCode;
	}

	public static class PushItem {
		@SerializedName("deviceId")
		@Expose
		private String deviceID;
		@SerializedName("state")
		@Expose
		private String state;
		@SerializedName("time")
		@Expose
		private int time;

		public String getDeviceID() {
			return deviceID;
		}

		public int getTime() {
			return time;
		}
	}
}
