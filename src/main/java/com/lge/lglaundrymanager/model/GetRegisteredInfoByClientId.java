/*
 * Wraps a JSON array of registered entries, each tying a device id to a store id, nickname, type
 * and content, plus a result code. The array is handed out as a copy and a missing code as an
 * empty string.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetRegisteredInfoByClientId {
	@SerializedName("result")
	@Expose
	private RegisteredInfo[] result;
	@SerializedName("resultCode")
	@Expose
	private String resultCode;

	/**
	 * Returns a shallow copy of the array, or null when the JSON had no result.
	 */
	public RegisteredInfo[] getResult() {
		if (result == null)
			return null;
		return result.clone();
	}

	/**
	 * Null becomes "" so callers can compare the code without a null check.
	 */
	public String getResultCode() {
		if (resultCode == null)
			return "";
		return resultCode;
	}

	public static class RegisteredInfo {
		@SerializedName("content")
		@Expose
		private String content;
		@SerializedName("deviceId")
		@Expose
		private String deviceId;
		@SerializedName("nickName")
		@Expose
		private String nickName;
		@SerializedName("storeId")
		@Expose
		private String storeId;
		@SerializedName("type")
		@Expose
		private String type;

		public String getContent() {
			return content;
		}

		/**
		 * Reads the JSON key deviceId; getStoreID likewise reads storeId.
		 */
		public String getDeviceID() {
			return deviceId;
		}

		public String getNickName() {
			return nickName;
		}

		public String getStoreID() {
			return storeId;
		}

		public String getType() {
			return type;
		}
	}
}
