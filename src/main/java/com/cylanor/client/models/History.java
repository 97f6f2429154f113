/*
 * Records one past order: its id, the A and B addresses with coordinates, two timestamps, state,
 * car description, money amounts, badge number, cancellation code, attributes, driver info and
 * rating, payment code, route, distance and currency. It is a plain bean with a getter and setter
 * per field and no validation, and it moves between Android components as a Parcel. writeToParcel
 * fixes the order of the 26 values, and the Parcel constructor reads them back in that same order.
 */
package com.cylanor.client.models;

import android.os.Parcel;
import android.os.Parcelable;

public class History implements Parcelable {
    /**
     * Identifies the order; it is 0 when built with the no-argument constructor and not yet set.
     */
    private int orderId;
    private String addressStreetA;
    private String addressCityA;
    /**
     * Coordinates are stored as separate doubles rather than a LatLng, so each one is written to
     * the parcel as its own double.
     */
    private double latitudeA;
    private double longitudeA;
    private String addressStreetB;
    private String addressCityB;
    private double latitudeB;
    private double longitudeB;
    /**
     * addedAt and arrivalDate are raw long values; this class does not convert or format them.
     */
    private long addedAt;
    private long arrivalDate;
    /**
     * state is free text; nothing here restricts it to a fixed set of values.
     */
    private String state;
    private String carDescription;
    /**
     * fare, toll, tip and pricePaid are independent doubles; pricePaid is set directly and is not
     * computed from the other three here.
     */
    private double fare;
    private double toll;
    private double tip;
    private double pricePaid;
    private String badgeNumber;
    private String cancellationCode;
    /**
     * Held as one string, unlike MainCommunication.getSelectedAttributes, which returns a Set;
     * nothing here splits it.
     */
    private String attributes;
    private String infoForDriver;
    /**
     * A double, so fractional ratings are kept as given; no range is enforced.
     */
    private double rateForDriver;
    private String paymentCode;
    /**
     * route and distance are opaque strings here; nothing in this class parses them.
     */
    private String route;
    private String distance;
    /**
     * currency is a separate string; the amount fields carry no unit of their own.
     */
    private String currency;

    /**
     * Declared explicitly because defining the Parcel constructor removes Java's implicit
     * no-argument one; numeric fields start at 0 and strings at null.
     */
    public History() {
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getAddressStreetA() {
        return addressStreetA;
    }

    public void setAddressStreetA(String addressStreetA) {
        this.addressStreetA = addressStreetA;
    }

    public String getAddressCityA() {
        return addressCityA;
    }

    public void setAddressCityA(String addressCityA) {
        this.addressCityA = addressCityA;
    }

    public double getLatitudeA() {
        return latitudeA;
    }

    public void setLatitudeA(double latitudeA) {
        this.latitudeA = latitudeA;
    }

    public double getLongitudeA() {
        return longitudeA;
    }

    public void setLongitudeA(double longitudeA) {
        this.longitudeA = longitudeA;
    }

    public String getAddressStreetB() {
        return addressStreetB;
    }

    public void setAddressStreetB(String addressStreetB) {
        this.addressStreetB = addressStreetB;
    }

    public String getAddressCityB() {
        return addressCityB;
    }

    public void setAddressCityB(String addressCityB) {
        this.addressCityB = addressCityB;
    }

    public double getLatitudeB() {
        return latitudeB;
    }

    public void setLatitudeB(double latitudeB) {
        this.latitudeB = latitudeB;
    }

    public double getLongitudeB() {
        return longitudeB;
    }

    public void setLongitudeB(double longitudeB) {
        this.longitudeB = longitudeB;
    }

    public long getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(long addedAt) {
        this.addedAt = addedAt;
    }

    public long getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(long arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCarDescription() {
        return carDescription;
    }

    public void setCarDescription(String carDescription) {
        this.carDescription = carDescription;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getToll() {
        return toll;
    }

    public void setToll(double toll) {
        this.toll = toll;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getPricePaid() {
        return pricePaid;
    }

    public void setPricePaid(double pricePaid) {
        this.pricePaid = pricePaid;
    }

    public String getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgeNumber(String badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    public String getCancellationCode() {
        return cancellationCode;
    }

    public void setCancellationCode(String cancellationCode) {
        this.cancellationCode = cancellationCode;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getInfoForDriver() {
        return infoForDriver;
    }

    public void setInfoForDriver(String infoForDriver) {
        this.infoForDriver = infoForDriver;
    }

    public double getRateForDriver() {
        return rateForDriver;
    }

    public void setRateForDriver(double rateForDriver) {
        this.rateForDriver = rateForDriver;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: int id, A block (two strings, two doubles), B block (same), two longs, two
        // strings, four doubles, four strings, one double, four strings.
        dest.writeInt(this.orderId);
        // Null strings are allowed; writeString records them and readString returns null again.
        dest.writeString(this.addressStreetA);
        dest.writeString(this.addressCityA);
        dest.writeDouble(this.latitudeA);
        dest.writeDouble(this.longitudeA);
        dest.writeString(this.addressStreetB);
        dest.writeString(this.addressCityB);
        dest.writeDouble(this.latitudeB);
        dest.writeDouble(this.longitudeB);
        dest.writeLong(this.addedAt);
        dest.writeLong(this.arrivalDate);
        dest.writeString(this.state);
        dest.writeString(this.carDescription);
        dest.writeDouble(this.fare);
        dest.writeDouble(this.toll);
        dest.writeDouble(this.tip);
        dest.writeDouble(this.pricePaid);
        dest.writeString(this.badgeNumber);
        dest.writeString(this.cancellationCode);
        dest.writeString(this.attributes);
        dest.writeString(this.infoForDriver);
        dest.writeDouble(this.rateForDriver);
        dest.writeString(this.paymentCode);
        dest.writeString(this.route);
        dest.writeString(this.distance);
        dest.writeString(this.currency);
    }

    /**
     * Must mirror writeToParcel line for line. For example, adding a field after state on only one
     * side would make carDescription receive the wrong string and push every later value into the
     * wrong field.
     */
    protected History(Parcel in) {
        this.orderId = in.readInt();
        this.addressStreetA = in.readString();
        this.addressCityA = in.readString();
        this.latitudeA = in.readDouble();
        this.longitudeA = in.readDouble();
        this.addressStreetB = in.readString();
        this.addressCityB = in.readString();
        this.latitudeB = in.readDouble();
        this.longitudeB = in.readDouble();
        this.addedAt = in.readLong();
        this.arrivalDate = in.readLong();
        this.state = in.readString();
        this.carDescription = in.readString();
        this.fare = in.readDouble();
        this.toll = in.readDouble();
        this.tip = in.readDouble();
        this.pricePaid = in.readDouble();
        this.badgeNumber = in.readString();
        this.cancellationCode = in.readString();
        this.attributes = in.readString();
        this.infoForDriver = in.readString();
        this.rateForDriver = in.readDouble();
        this.paymentCode = in.readString();
        this.route = in.readString();
        this.distance = in.readString();
        this.currency = in.readString();
    }

    /**
     * Android reads this static CREATOR to rebuild History objects, and calls newArray to allocate
     * typed arrays, when a History or an array of them is unparcelled.
     */
    public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
        @Override
        public History createFromParcel(Parcel source) {
            return new History(source);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };
}
