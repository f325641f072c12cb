/*
 * Holds a postal address read from JSON and passes it between components as a Parcelable. Getters
 * turn null fields into "". getSimpleAddress joins the non-empty parts with ", ". writeToParcel
 * writes the five fields plus that joined text, and the Parcel constructor reads them back in the
 * same order.
 */
package com.lge.lglaundrymanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressItem implements Parcelable {

    @Expose
    @SerializedName("zipcode")
    private String zipcode;
    @Expose
    @SerializedName("address2")
    private String address2;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("address1")
    private String address1;
    @Expose
    @SerializedName("states")
    private String states;

    public static final Creator<AddressItem> CREATOR = new Creator<AddressItem>() {
        @Override
        public AddressItem createFromParcel(Parcel in) {
            return new AddressItem(in);
        }

        @Override
        public AddressItem[] newArray(int size) {
            return new AddressItem[size];
        }
    };

    /**
     * The read order must mirror writeToParcel exactly. Parcel strings are positional, so any swap
     * would shift values into the wrong fields.
     */
    protected AddressItem(Parcel in) {
        zipcode = in.readString();
        address2 = in.readString();
        city = in.readString();
        address1 = in.readString();
        states = in.readString();
        // skip the stored simple address; it is rebuilt from the fields
        in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress1() {
        return address1 == null ? "" : address1;
    }

    public String getAddress2() {
        return address2 == null ? "" : address2;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    /**
     * Each part gets ", " after it only when the next part is non-empty. So an empty middle part
     * leaves no double comma. Example: address1 "A", address2 "", city "C", states "S", zipcode
     * "Z" gives "A, C, S, Z".
     */
    public String getSimpleAddress() {
        StringBuilder sb = new StringBuilder();
        sb.append(
                getAddress2().isEmpty() ? getAddress1() + "" : getAddress1() + ", ");
        sb.append(
                getCity().isEmpty() ? getAddress2() + "" : getAddress2() + ", ");
        sb.append(getStates().isEmpty() ? getCity() + "" : getCity() + ", ");
        sb.append(getZipcode().isEmpty() ? getStates() + "" : getStates() + ", ");
        sb.append(getZipcode());
        return sb.toString();
    }

    public String getStates() {
        return states == null ? "" : states;
    }

    public String getZipcode() {
        return zipcode == null ? "" : zipcode;
    }

    /**
     * Field order here is the contract the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(zipcode);
        parcel.writeString(address2);
        parcel.writeString(city);
        parcel.writeString(address1);
        parcel.writeString(states);
        parcel.writeString(getSimpleAddress());
    }
}
