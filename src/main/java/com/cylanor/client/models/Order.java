/*
 * Holds one order's client-side state as a flat, mutable record. It covers pickup point A and
 * destination B, the assigned car and driver with current and previous position and heading,
 * payment choice and amounts, countdown timer values and two boolean flags. Instances are filled
 * through setters, duplicated or refreshed field by field with updateAllData, and passed between
 * Android components as a Parcel. writeToParcel and the Parcel constructor must list the same
 * fields in the same order with matching types, because a Parcel is read back in sequence with no
 * field names. No method derives one field from another; every value is stored exactly as given.
 */
package com.cylanor.client.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable lets an Order be put into an Intent extra or a Bundle and rebuilt on the
 * other side through CREATOR.
 */
public class Order implements Parcelable {
    private boolean active;
    private boolean selected;
    /**
     * Starts at 0. Nothing in this class counts it up; it changes only through its setter,
     * updateAllData or unparceling.
     */
    private int secondsFromCreate = 0;
    private String type;
    private int id;
    private int timerTotal;
    private int timerLeft;
    /**
     * carId and carNo start at -1 rather than Java's default 0. An Order built with the
     * no-argument constructor keeps -1 here until a setter runs, so a caller can't treat 0 as "no
     * car".
     */
    private int carId = -1;
    private int carNo = -1;
    /**
     * These two strings start empty rather than null. Other String fields such as type, hash and
     * the address parts start null until set, so getters on a fresh Order can return null for
     * those.
     */
    private String espagoPaymentId = "";
    private String espagoLink = "";
    private String hash;
    private String addressStreetA;
    private String addressCityA;
    private double latitudeA;
    private double longitudeA;
    private String state;
    private String vehicleType;
    private String carRoofNumber;
    private String carManufacturer;
    private String carModel;
    private String carColor;
    private String carRegisterPlate;
    private String carDriverName;
    private String carDriverPhone;
    private double carLatitude;
    private double carLongitude;
    /**
     * The previous position and heading are plain fields, separate from the current ones. Nothing
     * here shifts carLatitude, carLongitude or carAzimuth into them, so a caller that moves the
     * car must update both sets itself.
     */
    private double carPrevLatitude;
    private double carPrevLongitude;
    private float carAzimuth;
    private float carPrevAzimuth;
    private String addressStreetB;
    private String addressCityB;
    private double latitudeB;
    private double longitudeB;
    /**
     * paymentMethodId and cardId also start at -1 on a new instance, the same as carId and carNo.
     */
    private int paymentMethodId = -1;
    private String paymentMethodCode = "";
    private int cardId = -1;
    /**
     * The only long field, so it is written with writeLong and must be read with readLong. The
     * class puts no unit or range on it.
     */
    private long arrivalTime;
    private double estimatePrice;
    private double payedPrice;
    private String cancelCode;
    private String attributes;
    private String comments;

    /**
     * Starts as an empty string rather than null. The copy and Parcel constructors can still set
     * it to null if the source held null.
     */
    private String route = "";

    private int secondsToLockedIn;
    private int rateForDriver;
    private int driverCurrentRating;

    private String photoDriver = "";
    private String photoCar = "";

    private double amountPaidByCustomer;

    /**
     * Only this constructor sets the timer, with total and remaining both 120. The copy and Parcel
     * constructors do not call it; they take both timer values from their source instead.
     */
    public Order() {
        timerTotal = 120;
        timerLeft = 120;
    }

    /**
     * Overwrites all 51 fields of this order with values read through tmpOrder's getters. This
     * refreshes the object in place, so references to it held elsewhere see the new data. String
     * fields end up sharing the same objects as tmpOrder, which causes no aliasing trouble because
     * Java strings are immutable. A null tmpOrder throws NullPointerException at the first getter,
     * before any field has changed. A field added to the class must also be added here, or it
     * keeps its old value on refresh.
     */
    public void updateAllData(Order tmpOrder) {
        active = tmpOrder.isActive();
        selected = tmpOrder.isSelected();
        secondsFromCreate = tmpOrder.getSecondsFromCreate();
        type = tmpOrder.getType();
        espagoPaymentId = tmpOrder.getEspagoPaymentId();
        espagoLink = tmpOrder.getEspagoLink();
        id = tmpOrder.getId();
        carId = tmpOrder.getCarId();
        carNo = tmpOrder.getCarNo();
        hash = tmpOrder.getHash();
        addressStreetA = tmpOrder.getAddressStreetA();
        addressCityA = tmpOrder.getAddressCityA();
        latitudeA = tmpOrder.getLatitudeA();
        longitudeA = tmpOrder.getLongitudeA();
        state = tmpOrder.getState();
        vehicleType = tmpOrder.getVehicleType();
        carRoofNumber = tmpOrder.getCarRoofNumber();
        carManufacturer = tmpOrder.getCarManufacturer();
        carModel = tmpOrder.getCarModel();
        carColor = tmpOrder.getCarColor();
        carRegisterPlate = tmpOrder.getCarRegisterPlate();
        carDriverName = tmpOrder.getCarDriverName();
        carDriverPhone = tmpOrder.getCarDriverPhone();
        carLatitude = tmpOrder.getCarLatitude();
        carLongitude = tmpOrder.getCarLongitude();
        addressStreetB = tmpOrder.getAddressStreetB();
        addressCityB = tmpOrder.getAddressCityB();
        latitudeB = tmpOrder.getLatitudeB();
        longitudeB = tmpOrder.getLongitudeB();
        paymentMethodId = tmpOrder.getPaymentMethodId();
        paymentMethodCode = tmpOrder.getPaymentMethodCode();
        cardId = tmpOrder.getCardId();
        arrivalTime = tmpOrder.getArrivalTime();
        estimatePrice = tmpOrder.getEstimatePrice();
        payedPrice = tmpOrder.getPayedPrice();
        cancelCode = tmpOrder.getCancelCode();
        attributes = tmpOrder.getAttributes();
        comments = tmpOrder.getComments();
        secondsToLockedIn = tmpOrder.getSecondsToLockedIn();
        rateForDriver = tmpOrder.getRateForDriver();
        driverCurrentRating = tmpOrder.getDriverCurrentRating();
        amountPaidByCustomer = tmpOrder.getAmountPaidByCustomer();
        route = tmpOrder.getRoute();
        carPrevLatitude = tmpOrder.getCarPrevLatitude();
        carPrevLongitude = tmpOrder.getCarPrevLongitude();
        carAzimuth = tmpOrder.getCarAzimuth();
        carPrevAzimuth = tmpOrder.getCarPrevAzimuth();
        photoCar = tmpOrder.getPhotoCar();
        photoDriver = tmpOrder.getPhotoDriver();
        // timerLeft is copied as-is rather than reset from timerTotal. A source with 120 total and
        // 45 left gives a copy with 45 left.
        timerTotal = tmpOrder.getTimerTotal();
        timerLeft = tmpOrder.getTimerLeft();
    }

    /**
     * Field initializers run first (for example carId = -1 and route = ""), then updateAllData
     * replaces every one of them. As a result no default survives, and the 120-second timer from
     * the no-argument constructor is not applied.
     */
    public Order(Order tmpOrder) {
        updateAllData(tmpOrder);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSecondsFromCreate() {
        return secondsFromCreate;
    }

    public void setSecondsFromCreate(int secondsFromCreate) {
        this.secondsFromCreate = secondsFromCreate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTimerTotal() {
        return timerTotal;
    }

    public void setTimerTotal(int timerTotal) {
        // No check ties the total to timerLeft or keeps it positive; any int is stored.
        this.timerTotal = timerTotal;
    }

    public int getTimerLeft() {
        return timerLeft;
    }

    public void setTimerLeft(int timerLeft) {
        // Stored as given. setTimerLeft(150) with a total of 120, or a negative value, is kept
        // unchanged.
        this.timerLeft = timerLeft;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public String getEspagoPaymentId() {
        return espagoPaymentId;
    }

    public void setEspagoPaymentId(String espagoPaymentId) {
        this.espagoPaymentId = espagoPaymentId;
    }

    public String getEspagoLink() {
        return espagoLink;
    }

    public void setEspagoLink(String espagoLink) {
        this.espagoLink = espagoLink;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCarRoofNumber() {
        return carRoofNumber;
    }

    public void setCarRoofNumber(String carRoofNumber) {
        this.carRoofNumber = carRoofNumber;
    }

    public String getCarManufacturer() {
        return carManufacturer;
    }

    public void setCarManufacturer(String carManufacturer) {
        this.carManufacturer = carManufacturer;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarRegisterPlate() {
        return carRegisterPlate;
    }

    public void setCarRegisterPlate(String carRegisterPlate) {
        this.carRegisterPlate = carRegisterPlate;
    }

    public String getCarDriverName() {
        return carDriverName;
    }

    public void setCarDriverName(String carDriverName) {
        this.carDriverName = carDriverName;
    }

    public String getCarDriverPhone() {
        return carDriverPhone;
    }

    public void setCarDriverPhone(String carDriverPhone) {
        this.carDriverPhone = carDriverPhone;
    }

    public double getCarLatitude() {
        return carLatitude;
    }

    public void setCarLatitude(double carLatitude) {
        this.carLatitude = carLatitude;
    }

    public double getCarLongitude() {
        return carLongitude;
    }

    public void setCarLongitude(double carLongitude) {
        this.carLongitude = carLongitude;
    }

    public double getCarPrevLatitude() {
        return carPrevLatitude;
    }

    public void setCarPrevLatitude(double carPrevLatitude) {
        this.carPrevLatitude = carPrevLatitude;
    }

    public double getCarPrevLongitude() {
        return carPrevLongitude;
    }

    public void setCarPrevLongitude(double carPrevLongitude) {
        this.carPrevLongitude = carPrevLongitude;
    }

    public float getCarAzimuth() {
        return carAzimuth;
    }

    public void setCarAzimuth(float carAzimuth) {
        this.carAzimuth = carAzimuth;
    }

    public float getCarPrevAzimuth() {
        return carPrevAzimuth;
    }

    public void setCarPrevAzimuth(float carPrevAzimuth) {
        this.carPrevAzimuth = carPrevAzimuth;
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

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        // No link to paymentMethodCode or cardId is enforced. Each of the three payment fields is
        // set separately.
        this.paymentMethodId = paymentMethodId;
    }

    public String getPaymentMethodCode() {
        return paymentMethodCode;
    }

    public void setPaymentMethodCode(String paymentMethodCode) {
        this.paymentMethodCode = paymentMethodCode;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public double getEstimatePrice() {
        return estimatePrice;
    }

    public void setEstimatePrice(double estimatePrice) {
        this.estimatePrice = estimatePrice;
    }

    public double getPayedPrice() {
        return payedPrice;
    }

    public void setPayedPrice(double payedPrice) {
        this.payedPrice = payedPrice;
    }

    public String getCancelCode() {
        return cancelCode;
    }

    public void setCancelCode(String cancelCode) {
        this.cancelCode = cancelCode;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public int getSecondsToLockedIn() {
        return secondsToLockedIn;
    }

    public void setSecondsToLockedIn(int secondsToLockedIn) {
        this.secondsToLockedIn = secondsToLockedIn;
    }

    public int getRateForDriver() {
        return rateForDriver;
    }

    public void setRateForDriver(int rateForDriver) {
        this.rateForDriver = rateForDriver;
    }

    public int getDriverCurrentRating() {
        return driverCurrentRating;
    }

    public void setDriverCurrentRating(int driverCurrentRating) {
        this.driverCurrentRating = driverCurrentRating;
    }

    public String getPhotoDriver() {
        return photoDriver;
    }

    public void setPhotoDriver(String photoDriver) {
        this.photoDriver = photoDriver;
    }

    public String getPhotoCar() {
        return photoCar;
    }

    public void setPhotoCar(String photoCar) {
        this.photoCar = photoCar;
    }

    public double getAmountPaidByCustomer() {
        return amountPaidByCustomer;
    }

    public void setAmountPaidByCustomer(double amountPaidByCustomer) {
        // Kept apart from payedPrice and estimatePrice; nothing here computes one from another.
        this.amountPaidByCustomer = amountPaidByCustomer;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, which is the only flag this bitmask
        // reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 51 fields in a fixed sequence that the Parcel constructor reads back in the
        // same order. Adding, removing or reordering a write without the matching read makes every
        // later read land in the wrong field. Each boolean is written as a single byte: 1 for
        // true, 0 for false.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.secondsFromCreate);
        // writeString accepts null, so String fields still null at this point, such as type or
        // hash on a fresh Order, come back as null.
        dest.writeString(this.type);
        dest.writeInt(this.id);
        dest.writeInt(this.timerTotal);
        dest.writeInt(this.timerLeft);
        dest.writeInt(this.carId);
        dest.writeInt(this.carNo);
        dest.writeString(this.espagoPaymentId);
        dest.writeString(this.espagoLink);
        dest.writeString(this.hash);
        dest.writeString(this.addressStreetA);
        dest.writeString(this.addressCityA);
        dest.writeDouble(this.latitudeA);
        dest.writeDouble(this.longitudeA);
        dest.writeString(this.state);
        dest.writeString(this.vehicleType);
        dest.writeString(this.carRoofNumber);
        dest.writeString(this.carManufacturer);
        dest.writeString(this.carModel);
        dest.writeString(this.carColor);
        dest.writeString(this.carRegisterPlate);
        dest.writeString(this.carDriverName);
        dest.writeString(this.carDriverPhone);
        dest.writeDouble(this.carLatitude);
        dest.writeDouble(this.carLongitude);
        dest.writeDouble(this.carPrevLatitude);
        dest.writeDouble(this.carPrevLongitude);
        // The azimuths are floats, so they are written with writeFloat. The read side must use
        // readFloat, because a type mismatch shifts everything after it.
        dest.writeFloat(this.carAzimuth);
        dest.writeFloat(this.carPrevAzimuth);
        dest.writeString(this.addressStreetB);
        dest.writeString(this.addressCityB);
        dest.writeDouble(this.latitudeB);
        dest.writeDouble(this.longitudeB);
        dest.writeInt(this.paymentMethodId);
        dest.writeString(this.paymentMethodCode);
        dest.writeInt(this.cardId);
        // arrivalTime is the only field written as a long. Its 8 bytes must be consumed by
        // readLong at the same position.
        dest.writeLong(this.arrivalTime);
        dest.writeDouble(this.estimatePrice);
        dest.writeDouble(this.payedPrice);
        dest.writeString(this.cancelCode);
        dest.writeString(this.attributes);
        dest.writeString(this.comments);
        dest.writeString(this.route);
        dest.writeInt(this.secondsToLockedIn);
        dest.writeInt(this.rateForDriver);
        dest.writeInt(this.driverCurrentRating);
        dest.writeString(this.photoDriver);
        dest.writeString(this.photoCar);
        // Last value written. The Parcel constructor must also end with readDouble into
        // amountPaidByCustomer.
        dest.writeDouble(this.amountPaidByCustomer);
    }

    /**
     * Rebuilds an Order from a Parcel filled by writeToParcel, reading the same fields in the same
     * order and with the same types. Field initializers run before these reads and are all
     * replaced. The 120-second timer default does not apply, because the no-argument constructor
     * is not called.
     */
    protected Order(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel stores.
        this.active = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.secondsFromCreate = in.readInt();
        this.type = in.readString();
        this.id = in.readInt();
        this.timerTotal = in.readInt();
        this.timerLeft = in.readInt();
        this.carId = in.readInt();
        this.carNo = in.readInt();
        this.espagoPaymentId = in.readString();
        this.espagoLink = in.readString();
        this.hash = in.readString();
        this.addressStreetA = in.readString();
        this.addressCityA = in.readString();
        this.latitudeA = in.readDouble();
        this.longitudeA = in.readDouble();
        this.state = in.readString();
        this.vehicleType = in.readString();
        this.carRoofNumber = in.readString();
        this.carManufacturer = in.readString();
        this.carModel = in.readString();
        this.carColor = in.readString();
        this.carRegisterPlate = in.readString();
        this.carDriverName = in.readString();
        this.carDriverPhone = in.readString();
        this.carLatitude = in.readDouble();
        this.carLongitude = in.readDouble();
        this.carPrevLatitude = in.readDouble();
        this.carPrevLongitude = in.readDouble();
        this.carAzimuth = in.readFloat();
        this.carPrevAzimuth = in.readFloat();
        this.addressStreetB = in.readString();
        this.addressCityB = in.readString();
        this.latitudeB = in.readDouble();
        this.longitudeB = in.readDouble();
        this.paymentMethodId = in.readInt();
        this.paymentMethodCode = in.readString();
        this.cardId = in.readInt();
        this.arrivalTime = in.readLong();
        this.estimatePrice = in.readDouble();
        this.payedPrice = in.readDouble();
        this.cancelCode = in.readString();
        this.attributes = in.readString();
        this.comments = in.readString();
        // route is read in the same position it was written, after comments and before
        // secondsToLockedIn. A read dropped or moved here would misplace the three ints that
        // follow.
        this.route = in.readString();
        this.secondsToLockedIn = in.readInt();
        this.rateForDriver = in.readInt();
        this.driverCurrentRating = in.readInt();
        this.photoDriver = in.readString();
        this.photoCar = in.readString();
        this.amountPaidByCustomer = in.readDouble();
    }

    /**
     * Android finds this public static final field by the exact name CREATOR when rebuilding an
     * Order, for example from an Intent extra. Renaming it or making it non-static breaks
     * unparceling.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so the read order lives in one place.
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            // Only allocates the array. Every slot starts null until the framework fills it with
            // createFromParcel results.
            return new Order[size];
        }
    };
}
