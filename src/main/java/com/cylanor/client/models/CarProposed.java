/*
 * Carries one proposed car offer: id, type and its label, price with a price description, arrival
 * time, whether a credit card is required, two description lines and a strikethrough flag, all
 * transportable through an Android Parcel. writeToParcel sets the field order. Both the Parcel
 * constructor and readFromParcel must read that same order: the constructor builds a new object,
 * and readFromParcel refills an existing one.
 */
package com.cylanor.client.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CarProposed implements Parcelable {
    private int id;
    private String type;
    private String typeLabel;
    private double price;
    private String priceDescription;
    /**
     * arrivalTime is kept as a String, so no time arithmetic happens in this class.
     */
    private String arrivalTime;
    private boolean creditCardRequired;
    private String descriptionTop;
    private String descriptionBottom;
    private boolean desctiptionStrikethrough;

    /**
     * All fields start empty: strings null, price 0.0, id 0, both flags false.
     */
    public CarProposed() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public boolean isCreditCardRequired() {
        return creditCardRequired;
    }

    public void setCreditCardRequired(boolean creditCardRequired) {
        this.creditCardRequired = creditCardRequired;
    }

    public String getDescriptionTop() {
        return descriptionTop;
    }

    public void setDescriptionTop(String descriptionTop) {
        this.descriptionTop = descriptionTop;
    }

    public String getDescriptionBottom() {
        return descriptionBottom;
    }

    public void setDescriptionBottom(String descriptionBottom) {
        this.descriptionBottom = descriptionBottom;
    }

    public boolean isDesctiptionStrikethrough() {
        return desctiptionStrikethrough;
    }

    public void setDesctiptionStrikethrough(boolean desctiptionStrikethrough) {
        this.desctiptionStrikethrough = desctiptionStrikethrough;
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
        dest.writeInt(this.id);
        // writeString accepts null, and readString returns it as null, so unset strings survive
        // the round trip.
        dest.writeString(this.type);
        dest.writeString(this.typeLabel);
        dest.writeDouble(this.price);
        dest.writeString(this.priceDescription);
        dest.writeString(this.arrivalTime);
        // Booleans travel as one byte, 1 for true and 0 for false; the readers map any non-zero
        // byte back to true.
        dest.writeByte(this.creditCardRequired ? (byte) 1 : (byte) 0);
        dest.writeString(this.descriptionTop);
        dest.writeString(this.descriptionBottom);
        dest.writeByte(this.desctiptionStrikethrough ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites every field of this existing instance from the parcel, in the same order as
     * writeToParcel, so a reused object ends up matching a freshly created one. It shares no code
     * with the constructor below, so a new field must be added to both readers as well as the
     * writer.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.type = source.readString();
        this.typeLabel = source.readString();
        this.price = source.readDouble();
        this.priceDescription = source.readString();
        this.arrivalTime = source.readString();
        this.creditCardRequired = source.readByte() != 0;
        this.descriptionTop = source.readString();
        this.descriptionBottom = source.readString();
        this.desctiptionStrikethrough = source.readByte() != 0;
    }

    /**
     * Used by CREATOR. It reads the ten values in the write order; a mismatch on either side
     * shifts every later value into the wrong field.
     */
    protected CarProposed(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.typeLabel = in.readString();
        this.price = in.readDouble();
        this.priceDescription = in.readString();
        this.arrivalTime = in.readString();
        this.creditCardRequired = in.readByte() != 0;
        this.descriptionTop = in.readString();
        this.descriptionBottom = in.readString();
        this.desctiptionStrikethrough = in.readByte() != 0;
    }

    /**
     * Android looks up this static field to create CarProposed objects and arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<CarProposed> CREATOR = new Parcelable.Creator<CarProposed>() {
        @Override
        public CarProposed createFromParcel(Parcel source) {
            return new CarProposed(source);
        }

        @Override
        public CarProposed[] newArray(int size) {
            return new CarProposed[size];
        }
    };
}
