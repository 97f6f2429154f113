/*
 * Holds one car's id, current and previous map position, current and previous azimuth, and an
 * animation step counter, and can be copied or passed through an Android Parcel. Each position and
 * azimuth value has a previous counterpart stored beside it. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order.
 */
package com.cylanor.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Car implements Parcelable {
    private int id;
    private LatLng position;
    private LatLng prevPosition;
    private float azimuth;
    private float prevAzimuth;
    private int animationStep;

    /**
     * Leaves id and animationStep at 0, both azimuths at 0 and both positions null until set.
     */
    public Car() {
    }

    public Car(int id, LatLng position, LatLng prevPosition, float azimuth, float prevAzimuth, int animationStep) {
        this.id = id;
        this.position = position;
        this.prevPosition = prevPosition;
        this.azimuth = azimuth;
        this.prevAzimuth = prevAzimuth;
        this.animationStep = animationStep;
    }

    /**
     * Copies field by field; the LatLng objects are shared, not cloned, which is harmless because
     * LatLng is immutable.
     */
    public Car(Car car) {
        this.id = car.getId();
        this.position = car.getPosition();
        this.prevPosition = car.getPrevPosition();
        this.azimuth = car.getAzimuth();
        this.prevAzimuth = car.getPrevAzimuth();
        this.animationStep = car.getAnimationStep();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPrevPosition() {
        return prevPosition;
    }

    public void setPrevPosition(LatLng prevPosition) {
        this.prevPosition = prevPosition;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getPrevAzimuth() {
        return prevAzimuth;
    }

    public void setPrevAzimuth(float prevAzimuth) {
        this.prevAzimuth = prevAzimuth;
    }

    public int getAnimationStep() {
        return animationStep;
    }

    public void setAnimationStep(int animationStep) {
        this.animationStep = animationStep;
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
        // writeParcelable also accepts null, so a car with no position yet still round-trips with
        // null.
        dest.writeParcelable(this.position, flags);
        dest.writeParcelable(this.prevPosition, flags);
        dest.writeFloat(this.azimuth);
        dest.writeFloat(this.prevAzimuth);
        dest.writeInt(this.animationStep);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: int, two LatLngs, two floats, int;
     * reordering either side shifts every later value into the wrong field.
     */
    protected Car(Parcel in) {
        this.id = in.readInt();
        this.position = in.readParcelable(LatLng.class.getClassLoader());
        this.prevPosition = in.readParcelable(LatLng.class.getClassLoader());
        this.azimuth = in.readFloat();
        this.prevAzimuth = in.readFloat();
        this.animationStep = in.readInt();
    }

    /**
     * Android uses this static field to rebuild Car instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel source) {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
