package com.cylanor.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Marker;

/**
 * A pickup or destination point: coordinates, geocoded address and the map marker drawn for it.
 * The marker is not Parcelable, so it stays out of the parcel and a point read back from an
 * Intent has no marker until a new one is set.
 */
public class PointLocation implements Parcelable {
    private String placeId = "";
    private String addressStreet = "";
    private String addressCity = "";
    private double latitude;
    private double longitude;
    // minutes until a car can pick up at this point; -1 or 0 when unknown
    private int pickUpTime;
    private boolean pointFromOrder;
    private boolean destinationPoint;
    private Marker marker;

    public PointLocation() {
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

    public int getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(int pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public boolean isPointFromOrder() {
        return pointFromOrder;
    }

    public void setPointFromOrder(boolean pointFromOrder) {
        this.pointFromOrder = pointFromOrder;
    }

    public boolean isDestinationPoint() {
        return destinationPoint;
    }

    public void setDestinationPoint(boolean destinationPoint) {
        this.destinationPoint = destinationPoint;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as string, string, string, double, double, int, byte, byte; the marker is left out.
     * PointLocation(Parcel) must read back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.placeId);
        dest.writeString(this.addressStreet);
        dest.writeString(this.addressCity);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.pickUpTime);
        dest.writeByte(this.pointFromOrder ? (byte) 1 : (byte) 0);
        dest.writeByte(this.destinationPoint ? (byte) 1 : (byte) 0);
    }

    protected PointLocation(Parcel in) {
        this.placeId = in.readString();
        this.addressStreet = in.readString();
        this.addressCity = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.pickUpTime = in.readInt();
        this.pointFromOrder = in.readByte() != 0;
        this.destinationPoint = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PointLocation> CREATOR = new Parcelable.Creator<PointLocation>() {
        @Override
        public PointLocation createFromParcel(Parcel source) {
            return new PointLocation(source);
        }

        @Override
        public PointLocation[] newArray(int size) {
            return new PointLocation[size];
        }
    };
}
