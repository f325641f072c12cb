/*
 * Represents one store on a map: a position, a distance, the store's name, address and id, and
 * washer and dryer counts as strings. Lists of markers sort nearest first through compareTo, and
 * getStrDistance renders the distance in feet and miles or metres and kilometres according to the
 * stored country code. Markers travel between Android components as a Parcelable, whose reading
 * constructor must follow writeToParcel field for field.
 */
package com.lge.lglaundrymanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.Locale;

public class MarkerItems implements Comparable<MarkerItems>, Parcelable {

	public static final Creator<MarkerItems> CREATOR = new Creator<MarkerItems>() {
		@Override
		public MarkerItems createFromParcel(Parcel source) {
			return new MarkerItems(source);
		}

		@Override
		public MarkerItems[] newArray(int size) {
			return new MarkerItems[size];
		}
	};

	double lat;
	double lng;
	/**
	 * getStrDistance treats this as metres; a value that truncates to -1 means no distance is
	 * shown.
	 */
	double distance;
	String strShopName;
	String strAddress;
	int matchCount = 0;
	String storeId;
	String washerAvail;
	String washerTotal;
	String dryerAvail;
	String dryerTotal;
	StoreItem storeItem;
	boolean isSelected;

	/**
	 * Sorts nearest first. Two equal distances compare as 0.
	 */
	@Override
	public int compareTo(MarkerItems mc) {
		return Double.compare(this.distance, mc.getDistance());
	}

	public double getDistance() {
		return distance;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}

	public int getMatchCount() {
		return matchCount;
	}

	public String getStoreId() { return storeId; }

	public String getWasherAvail() { return washerAvail; }

	public String getWasherTotal() { return washerTotal; }

	public String getDryerAvail() { return dryerAvail; }

	public String getDryerTotal() { return dryerTotal; }

	public StoreItem getStoreItem() { return storeItem; }

	public boolean isSelected() { return isSelected; }

	public String getStrShopName() {
		return strShopName;
	}

	/**
	 * Picks units by comparing the stored country_code preference, with "US" as fallback, to
	 * Locale.US's country "US": US gets feet or miles, any other code gets metres or kilometres.
	 */
	public String getStrDistance() {
		String locale_code = PreferenceUtils.getString("country_code", "US");
		String localeCode = Locale.US.getCountry();
		if (locale_code.equals(localeCode)) {
			// a distance of -1 is not shown
			int firstValue = (int) this.distance;
			// The cast truncates toward zero, so any distance above -2 and up to -1 gives "",
			// while the default 0 prints "0 ft".
			if (firstValue == -1) {
				return "";
			} else {
				// Converts metres to miles: 100 m gives 0.06214 mi, below 0.1, so it is shown in
				// feet as 0.06214 * 5280 = 328.1, printed "328 ft".
				double dmile = this.distance * 0.0006214;
				String strDistanceToShow = "";
				if (dmile < 0.1) {
					double dfeet = dmile * 5280.0;
					int ifeet = (int) dfeet;
					strDistanceToShow = String.format("%d", ifeet) + " ft";
				} else if (dmile >= 0.1 && dmile < 1000.0) {
					// 3.107 becomes "3.11 mi". The default locale may print a comma as the
					// decimal mark.
					strDistanceToShow = String.format("%.2f", dmile) + " mi";
				} else if (dmile >= 1000.0) {
					// From 1000 mi up the fraction is dropped, so 1609.4 mi prints "1609 mi". A
					// NaN distance matches no branch and returns "".
					int idistance = (int) dmile;
					strDistanceToShow = String.format("%d", idistance) + " mi";
				}
				return strDistanceToShow;
			}
		} else {
			// a distance of -1 is not shown
			int firstValue = (int) this.distance;
			if (firstValue == -1) {
				return "";
			} else {
				double dkm = this.distance / 1000.0;
				String strDistanceToShow = "";
				if (distance < 1000.0) {
					// Metres are truncated, so 850.7 prints "850 m".
					strDistanceToShow = String.format("%d", (int) this.distance) + " m";
				} else if (distance >= 1000.0 && distance < 1000000.0) {
					// 2500 m gives 2.5 km, printed "2.50 km" with the default locale's decimal
					// mark.
					strDistanceToShow = String.format("%.2f", dkm) + " km";
				} else if (distance >= 1000000.0) {
					// From 1000 km up the fraction is cut, so 1500000 m prints "1500 km".
					int idistance = (int) dkm;
					strDistanceToShow = String.format("%d", idistance) + " km";
				}
				return strDistanceToShow;
			}
		}
	}

	public MarkerItems() {

	}

	public MarkerItems(LatLng latLng) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
	}

	public MarkerItems(LatLng latLng, double distance) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
		this.distance = distance;
	}

	public MarkerItems(LatLng latLng, double distance, String strShopName) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
		this.distance = distance;
		this.strShopName = strShopName;
	}

	public MarkerItems(LatLng latLng, double distance, String strShopName,
			String strAddress, String storeId) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
		this.distance = distance;
		this.strShopName = strShopName;
		this.strAddress = strAddress;
		this.storeId = storeId;
	}

	public MarkerItems(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public MarkerItems(double lat, double lng, double distance) {
		this.lat = lat;
		this.lng = lng;
		this.distance = distance;
	}

	public MarkerItems(double lat, double lng, double distance, String strShopName) {
		this.lat = lat;
		this.lng = lng;
		this.distance = distance;
		this.strShopName = strShopName;
	}

	public MarkerItems(double lat, double lng, double distance,
			String strShopName, String strAddress, String storeId) {
		this.lat = lat;
		this.lng = lng;
		this.distance = distance;
		this.strShopName = strShopName;
		this.strAddress = strAddress;
		this.storeId = storeId;
	}

	/**
	 * Takes latitude from index 0 and longitude from index 1 of getLongitude(), and available then
	 * total counts from indexes 0 and 1 of getWashers() and getDryers(). A non-numeric coordinate
	 * makes parseDouble throw NumberFormatException. The distance stays 0 until setDistance is
	 * called.
	 */
	public MarkerItems(StoreItem storeItem) {
		this.lat = Double.parseDouble(storeItem.getLongitude()[0]);
		this.lng = Double.parseDouble(storeItem.getLongitude()[1]);
		this.strShopName = storeItem.getName();
		this.strAddress = storeItem.getAddress().getSimpleAddress();
		this.storeId = storeItem.getStoreId();
		this.washerAvail = storeItem.getWashers()[0];
		this.washerTotal = storeItem.getWashers()[1];
		this.dryerAvail = storeItem.getDryers()[0];
		this.dryerTotal = storeItem.getDryers()[1];
		this.storeItem = storeItem;
		this.isSelected = false;
	}

	public MarkerItems(String strAddress) {
		this.strAddress = strAddress;
	}

	/**
	 * Reads three doubles, three strings, the StoreItem, then four count strings, the exact order
	 * writeToParcel uses. A change on either side must be mirrored on the other, or every later
	 * field shifts. matchCount and isSelected are not read, so they come back as 0 and false.
	 */
	protected MarkerItems(Parcel in) {
		this.lat = in.readDouble();
		this.lng = in.readDouble();
		this.distance = in.readDouble();
		this.strShopName = in.readString();
		this.strAddress = in.readString();
		this.storeId = in.readString();
		this.storeItem = in.readParcelable(StoreItem.class.getClassLoader());
		this.washerAvail = in.readString();
		this.washerTotal = in.readString();
		this.dryerAvail = in.readString();
		this.dryerTotal = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeDouble(this.distance);
		dest.writeString(this.strShopName);
		dest.writeString(this.strAddress);
		dest.writeString(this.storeId);
		dest.writeParcelable(this.storeItem, flags);
		dest.writeString(this.washerAvail);
		dest.writeString(this.washerTotal);
		dest.writeString(this.dryerAvail);
		dest.writeString(this.dryerTotal);
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	/**
	 * Sets the value that compareTo sorts on and that getStrDistance formats.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setLat(double d) {
		this.lat = d;
	}

	public void setLatLng(LatLng latLng) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
	}

	public void setLng(double d) {
		this.lng = d;
	}

	public void setStrAddress(String strAddress) {
		this.strAddress = strAddress;
	}

	public void setStrShopName(String strShopName) {
		this.strShopName = strShopName;
	}

	public void setStoreId(String storeId) { this.storeId = storeId; }

	public void setWasherAvail(String washerAvail) { this.washerAvail = washerAvail; }

	public void setWasherTotal(String washerTotal) { this.washerTotal = washerTotal; }

	public void setDryerAvail(String dryerAvail) { this.dryerAvail = dryerAvail; }

	public void setDryerTotal(String dryerTotal) { this.dryerTotal = dryerTotal; }

	public void setStoreItem(StoreItem storeItem) { this.storeItem = storeItem; }

	public void setSelected(boolean selected) { this.isSelected = selected; }
}
