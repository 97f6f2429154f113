package com.cylanor.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A place the user went to before, offered as a one-tap destination. It is read back with
 * getParcelableArrayListExtra, but SocketManager puts the list with putExtra(String, Serializable),
 * so it is Serializable as well: when such an intent is marshalled the list is Java-serialized.
 */
public class PlaceDestination implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private int orderId;
    private String placeId = "";
    private String addressStreet = "";
    private String addressCity = "";
    private double latitude;
    private double longitude;

    public PlaceDestination() {
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as int, string, string, string, double, double. PlaceDestination(Parcel) must read
     * back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orderId);
        dest.writeString(this.placeId);
        dest.writeString(this.addressStreet);
        dest.writeString(this.addressCity);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected PlaceDestination(Parcel in) {
        this.orderId = in.readInt();
        this.placeId = in.readString();
        this.addressStreet = in.readString();
        this.addressCity = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<PlaceDestination> CREATOR = new Parcelable.Creator<PlaceDestination>() {
        @Override
        public PlaceDestination createFromParcel(Parcel source) {
            return new PlaceDestination(source);
        }

        @Override
        public PlaceDestination[] newArray(int size) {
            return new PlaceDestination[size];
        }
    };
}
