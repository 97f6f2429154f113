/*
 * Turns JSON text from the server into the client's model objects and, for orders, merges each
 * fresh parse with the Order objects the client already holds. Every method is static and catches
 * JSONException itself, printing the stack trace, so a malformed response gives an empty list, a
 * partly filled object, 0, "" or null rather than a JSON exception. Before reading, each field is
 * checked with isNull, which is true both for a missing key and for JSON null; such fields get a
 * fixed default, mostly 0, -1, "", false or a code such as "zn". getOrders and getOrder copy the
 * car's last known position into the new order's prev fields and keep an earlier route when the
 * endpoints have not moved. getCodeChangedPayment and updatePayment write payment changes into
 * existing Order objects, the first of them through the shared Storage.userOrders list.
 */
package com.cylanor.client.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.cylanor.client.R;
import com.cylanor.client.models.Attribute;
import com.cylanor.client.models.Car;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Discount;
import com.cylanor.client.models.DiscountInfo;
import com.cylanor.client.models.Espago;
import com.cylanor.client.models.History;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.PlaceDestination;
import com.cylanor.client.models.Profile;
import com.cylanor.client.models.Regulation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own. Apart from its arguments, it reads the shared ConstMain.sdfWithT
 * formatter for date fields, calls Utils.getPaymentNameByCode for payment names, and changes
 * orders held in Storage.userOrders.
 */
public class WhistleParser {
    /**
     * Reads the integer under "Arrival_time", with a capital A unlike the "arrival_time" key of
     * proposed cars, from the first element of a JSON array. An empty array, text that is not an
     * array, or a non-integer value ends in the catch and gives 0. A null or missing key also
     * gives 0, and elements after the first are never looked at.
     */
    public static int getPickupTime(String json){
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if(!jsonObject.isNull("Arrival_time")) return jsonObject.getInt("Arrival_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Return regulation list
     *
     * @param jsonArray Regulations in JSON format
     */
    public static ArrayList<Regulation> getRegulations(JSONArray jsonArray) {
        // Each element must carry both "description" and "html". getString throws on a missing
        // key, which ends the loop, so the list keeps only the regulations that come before the
        // first incomplete element.
        ArrayList<Regulation> regulations = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                regulations.add(new Regulation(1, jsonObject.getString("description"),
                        jsonObject.getString("html")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return regulations;
    }

    /**
     * Builds one CarProposed per array element, in array order. Absent values fall back to 0, ""
     * or false, and strings are trimmed. A value of the wrong type, such as a non-numeric "price",
     * makes the getter throw; that ends the loop and drops that car and every car after it, while
     * the cars already added are returned.
     */
    public static ArrayList<CarProposed> getProposedCars(String response) {
        ArrayList<CarProposed> carsProposed = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                CarProposed carProposed = new CarProposed();

                if (jsonObject.isNull("id")) {
                    carProposed.setId(0);
                } else {
                    carProposed.setId(jsonObject.getInt("id"));
                }

                if (jsonObject.isNull("price")) {
                    carProposed.setPrice(0);
                } else {
                    carProposed.setPrice(jsonObject.getDouble("price"));
                }

                // Sets the arrival text first, so that the arrival_time_description check further
                // down can overwrite it.
                if (jsonObject.isNull("arrival_time")) {
                    carProposed.setArrivalTime("");
                } else {
                    carProposed.setArrivalTime(jsonObject.getString("arrival_time").trim());
                }

                if (jsonObject.isNull("car_type")) {
                    carProposed.setType("");
                } else {
                    carProposed.setType(jsonObject.getString("car_type").trim());
                }

                if (jsonObject.isNull("car_type_name")) {
                    carProposed.setTypeLabel("");
                } else {
                    carProposed.setTypeLabel(jsonObject.getString("car_type_name").trim());
                }

                if (jsonObject.isNull("price_description")) {
                    carProposed.setPriceDescription("");
                } else {
                    carProposed.setPriceDescription(jsonObject.getString("price_description").trim());
                }

                // Only the integer 1 turns the strikethrough on. 0, 2 or any other number leaves
                // it off, the same as a missing value.
                if (jsonObject.isNull("price_description_przekreslenie")) {
                    carProposed.setDesctiptionStrikethrough(false);
                } else {
                    int strikeThough = jsonObject.getInt("price_description_przekreslenie");

                    if (strikeThough == 1) carProposed.setDesctiptionStrikethrough(true);
                    else carProposed.setDesctiptionStrikethrough(false);
                }

                // The description, when the server sends one, is the arrival text shown for the car;
                // without it the arrival time stays.
                if (!jsonObject.isNull("arrival_time_description")) {
                    carProposed.setArrivalTime(jsonObject.getString("arrival_time_description").trim());
                }

                if (jsonObject.isNull("opis_gorny")) {
                    carProposed.setDescriptionTop("");
                } else {
                    carProposed.setDescriptionTop(jsonObject.getString("opis_gorny").trim());
                }

                if (jsonObject.isNull("opis_dolny")) {
                    carProposed.setDescriptionBottom("");
                } else {
                    carProposed.setDescriptionBottom(jsonObject.getString("opis_dolny").trim());
                }

                // Uses the same 1-only rule as the strikethrough flag, so the card requirement is
                // set only when the value is exactly 1.
                if (jsonObject.isNull("wymagana_karta_kredytowa")) {
                    carProposed.setCreditCardRequired(false);
                } else {
                    int isCreditCardRequred = jsonObject.getInt("wymagana_karta_kredytowa");

                    if (isCreditCardRequred == 1) carProposed.setCreditCardRequired(true);
                    else carProposed.setCreditCardRequired(false);
                }

                // The car is added only after every one of its fields has parsed, so an element
                // that throws part way through never reaches the list.
                carsProposed.add(carProposed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return carsProposed;
    }

    /**
     * Parses the full order list and then reconciles it with the list the caller held before.
     * Field reading matches getOrder, except that it also reads timer_total and timer_left and
     * always reads the route. Afterwards the passed list is cleared and a new list is returned, so
     * the caller has to switch to the returned list to keep the orders.
     */
    public static ArrayList<Order> getOrders(ArrayList<Order> orders, String response) {
        ArrayList<Order> newOrders = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                Order order = new Order();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // A missing job_id gives id 0. The merge below matches orders by id, so several
                // new orders without an id all match any old order whose id is 0.
                if (jsonObject.isNull("job_id")) {
                    order.setId(0);
                } else {
                    order.setId(jsonObject.getInt("job_id"));
                }

                if (jsonObject.isNull("timer_total")) {
                    order.setTimerTotal(0);
                } else {
                    order.setTimerTotal(jsonObject.getInt("timer_total"));
                }

                if (jsonObject.isNull("timer_left")) {
                    order.setTimerLeft(0);
                } else {
                    order.setTimerLeft(jsonObject.getInt("timer_left"));
                }

                if (jsonObject.isNull("car_id")) {
                    // The default for car_id, and for car_no below, is -1 rather than 0. Code that
                    // checks for a missing car has to compare with -1.
                    order.setCarId(-1);
                } else {
                    order.setCarId(jsonObject.getInt("car_id"));
                }

                if (jsonObject.isNull("car_no")) {
                    order.setCarNo(-1);
                } else {
                    order.setCarNo(jsonObject.getInt("car_no"));
                }

                if (jsonObject.isNull("Espago_payment_id")) {
                    order.setEspagoPaymentId("");
                } else {
                    order.setEspagoPaymentId(jsonObject.getString("Espago_payment_id").trim());
                }

                if (jsonObject.isNull("Espago_3DSecure_link")) {
                    order.setEspagoLink("");
                } else {
                    order.setEspagoLink(jsonObject.getString("Espago_3DSecure_link").trim());
                }

                if (jsonObject.isNull("szacowana_trasa")) {
                    order.setRoute("");
                } else {
                    order.setRoute(jsonObject.getString("szacowana_trasa").trim());
                }

                // A missing order type defaults to "zn". A present one is trimmed and lowercased,
                // so " ZN " becomes "zn" and compares equal to the default.
                if (jsonObject.isNull("typ_zlecenia")) {
                    order.setType("zn");
                } else {
                    order.setType(jsonObject.getString("typ_zlecenia").trim().toLowerCase());
                }

                if (jsonObject.isNull("seconds_to_locked_in")) {
                    order.setSecondsToLockedIn(0);
                } else {
                    order.setSecondsToLockedIn(jsonObject.getInt("seconds_to_locked_in"));
                }

                // The amount paid by the customer is a double, while rate_for_driver and
                // driver_current_rating just below are read as ints.
                if (jsonObject.isNull("amount_paid_by_customer")) {
                    order.setAmountPaidByCustomer(0.0);
                } else {
                    order.setAmountPaidByCustomer(jsonObject.getDouble("amount_paid_by_customer"));
                }

                if (jsonObject.isNull("rate_for_driver")) {
                    order.setRateForDriver(0);
                } else {
                    order.setRateForDriver(jsonObject.getInt("rate_for_driver"));
                }

                if (jsonObject.isNull("driver_current_rating")) {
                    order.setDriverCurrentRating(0);
                } else {
                    order.setDriverCurrentRating(jsonObject.getInt("driver_current_rating"));
                }

                if (jsonObject.isNull("A_adres")) {
                    order.setAddressStreetA("");
                } else {
                    order.setAddressStreetA(jsonObject.getString("A_adres").trim());
                }

                if (jsonObject.isNull("A_adres_miasto")) {
                    order.setAddressCityA("");
                } else {
                    order.setAddressCityA(jsonObject.getString("A_adres_miasto").trim());
                }

                // arrival_date is parsed with the shared ConstMain.sdfWithT formatter and stored
                // as epoch milliseconds. Text that does not match raises a ParseException, which
                // is caught here; the arrival time then keeps whatever a new Order starts with,
                // and parsing of the remaining fields goes on.
                if (jsonObject.isNull("arrival_date")) {
                    order.setArrivalTime(0);
                } else {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(ConstMain.sdfWithT.parse(jsonObject.getString("arrival_date")));
                        order.setArrivalTime(calendar.getTimeInMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The order is active only when the trimmed value is the letter t in either case.
                // "T" and " t " give true, while "true", "1" and "f" give false.
                if (jsonObject.isNull("aktywne")) {
                    order.setActive(false);
                } else {
                    String active = jsonObject.getString("aktywne").toLowerCase().trim();

                    if (active.equalsIgnoreCase("t")) order.setActive(true);
                    else order.setActive(false);
                }

                // A missing coordinate becomes 0.0. The route reuse in the merge compares these
                // values exactly, so two responses that both lack an endpoint's coordinates count
                // as having the same endpoint.
                if (jsonObject.isNull("A_Lat")) {
                    order.setLatitudeA(0.000000);
                } else {
                    order.setLatitudeA(jsonObject.getDouble("A_Lat"));
                }

                if (jsonObject.isNull("A_Long")) {
                    order.setLongitudeA(0.000000);
                } else {
                    order.setLongitudeA(jsonObject.getDouble("A_Long"));
                }

                if (jsonObject.isNull("job_state")) {
                    order.setState("");
                } else {
                    order.setState(jsonObject.getString("job_state").trim());
                }

                if (jsonObject.isNull("roof_number")) {
                    order.setCarRoofNumber("");
                } else {
                    order.setCarRoofNumber(jsonObject.getString("roof_number").trim());
                }

                if (jsonObject.isNull("make")) {
                    order.setCarManufacturer("");
                } else {
                    order.setCarManufacturer(jsonObject.getString("make").trim());
                }

                if (jsonObject.isNull("model")) {
                    order.setCarModel("");
                } else {
                    order.setCarModel(jsonObject.getString("model").trim());
                }

                if (jsonObject.isNull("colour")) {
                    order.setCarColor("");
                } else {
                    order.setCarColor(jsonObject.getString("colour").trim());
                }

                if (jsonObject.isNull("plate_number")) {
                    order.setCarRegisterPlate("");
                } else {
                    order.setCarRegisterPlate(jsonObject.getString("plate_number").trim());
                }

                if (jsonObject.isNull("driver_name")) {
                    order.setCarDriverName("");
                } else {
                    order.setCarDriverName(jsonObject.getString("driver_name").trim());
                }

                if (jsonObject.isNull("vehicle_type")) {
                    order.setVehicleType("");
                } else {
                    order.setVehicleType(jsonObject.getString("vehicle_type").trim());
                }

                if (jsonObject.isNull("payment_method")) {
                    order.setPaymentMethodId(0);
                } else {
                    order.setPaymentMethodId(jsonObject.getInt("payment_method"));
                }

                // The payment method code is stored as sent, without the trimming and lowercasing
                // applied to most other strings. getCodeChangedPayment later compares it with
                // equalsIgnoreCase, so case differences alone do not count as a change there.
                if (jsonObject.isNull("kod_sposobu_platnosci")) {
                    order.setPaymentMethodCode("");
                } else {
                    order.setPaymentMethodCode(jsonObject.getString("kod_sposobu_platnosci"));
                }

                if (jsonObject.isNull("id_card")) {
                    order.setCardId(0);
                } else {
                    order.setCardId(jsonObject.getInt("id_card"));
                }

                if (jsonObject.isNull("driver_phone")) {
                    order.setCarDriverPhone("");
                } else {
                    order.setCarDriverPhone(jsonObject.getString("driver_phone").trim());
                }

                // The azimuth is read with getString and then Float.parseFloat, so both a JSON
                // number and a numeric string work. A non-numeric string throws
                // NumberFormatException, which the JSONException handler does not catch, so it
                // propagates out of the method.
                if (jsonObject.isNull("azymut_wozu")) {
                    order.setCarAzimuth(0.0f);
                } else {
                    order.setCarAzimuth(Float.parseFloat(jsonObject.getString("azymut_wozu")));
                }

                // The driver's position is the value that the merge below carries over as the
                // previous position on the next parse.
                if (jsonObject.isNull("driver_Lat")) {
                    order.setCarLatitude(0.000000);
                } else {
                    order.setCarLatitude(jsonObject.getDouble("driver_Lat"));
                }

                if (jsonObject.isNull("driver_Long")) {
                    order.setCarLongitude(0.000000);
                } else {
                    order.setCarLongitude(jsonObject.getDouble("driver_Long"));
                }

                if (jsonObject.isNull("estimated_price")) {
                    order.setEstimatePrice(0.0);
                } else {
                    order.setEstimatePrice(jsonObject.getDouble("estimated_price"));
                }

                if (jsonObject.isNull("price_paid")) {
                    order.setPayedPrice(0.0);
                } else {
                    order.setPayedPrice(jsonObject.getDouble("price_paid"));
                }

                if (jsonObject.isNull("B_adres")) {
                    order.setAddressStreetB("");
                } else {
                    order.setAddressStreetB(jsonObject.getString("B_adres").trim());
                }

                if (jsonObject.isNull("B_adres_miasto")) {
                    order.setAddressCityB("");
                } else {
                    order.setAddressCityB(jsonObject.getString("B_adres_miasto").trim());
                }

                if (jsonObject.isNull("B_Lat")) {
                    order.setLatitudeB(0.000000);
                } else {
                    order.setLatitudeB(jsonObject.getDouble("B_Lat"));
                }

                if (jsonObject.isNull("B_Long")) {
                    order.setLongitudeB(0.000000);
                } else {
                    order.setLongitudeB(jsonObject.getDouble("B_Long"));
                }

                if (jsonObject.isNull("cancellation_code")) {
                    order.setCancelCode("");
                } else {
                    order.setCancelCode(jsonObject.getString("cancellation_code").trim());
                }

                if (jsonObject.isNull("attributes")) {
                    order.setAttributes("");
                } else {
                    order.setAttributes(jsonObject.getString("attributes").trim());
                }

                if (jsonObject.isNull("info_for_driver")) {
                    order.setComments("");
                } else {
                    order.setComments(jsonObject.getString("info_for_driver").trim());
                }

                if (jsonObject.isNull("job_hash")) {
                    order.setHash("");
                } else {
                    order.setHash(jsonObject.getString("job_hash").trim());
                }

                if (jsonObject.isNull("driver_photo_url")) {
                    order.setPhotoDriver("");
                } else {
                    order.setPhotoDriver(jsonObject.getString("driver_photo_url").trim());
                }

                if (jsonObject.isNull("car_photo_url")) {
                    order.setPhotoCar("");
                } else {
                    order.setPhotoCar(jsonObject.getString("car_photo_url").trim());
                }

                // An order is added only after all of its fields have parsed. A JSONException
                // stops the loop, keeping earlier orders and dropping this one and the rest, and
                // the merge below still runs on whatever was parsed.
                newOrders.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For every new order, each old order with the same id hands over its car position and
        // azimuth as the new order's previous values. Example: an old car at (52.10, 21.00) and a
        // new report at (52.11, 21.00) leave the new order with prev (52.10, 21.00) and current
        // (52.11, 21.00). If the old list holds the same id twice, the later match sets the final
        // prev values.
        for (Order newOrder : newOrders) {
            for (Order oldOrder : orders) {
                if (newOrder.getId() == oldOrder.getId()) {
                    newOrder.setCarPrevLatitude(oldOrder.getCarLatitude());
                    newOrder.setCarPrevLongitude(oldOrder.getCarLongitude());
                    newOrder.setCarPrevAzimuth(oldOrder.getCarAzimuth());

                    // The old route replaces the freshly parsed one only when it is non-empty and
                    // both endpoints A and B are exactly equal as doubles. Moving either endpoint
                    // by any amount keeps the route the server just sent.
                    if (!oldOrder.getRoute().isEmpty()
                            && oldOrder.getId() == newOrder.getId()
                            && newOrder.getLatitudeA() == oldOrder.getLatitudeA()
                            && newOrder.getLongitudeA() == oldOrder.getLongitudeA()
                            && newOrder.getLatitudeB() == oldOrder.getLatitudeB()
                            && newOrder.getLongitudeB() == oldOrder.getLongitudeB()) {
                        newOrder.setRoute(oldOrder.getRoute());
                    }

                    // The matched old Order object is updated in place with the new car data, the
                    // route and the prev values. Any other code that still holds that object, as
                    // opposed to the list cleared below, therefore sees the latest values.
                    oldOrder.setCarLatitude(newOrder.getCarLatitude());
                    oldOrder.setCarLongitude(newOrder.getCarLongitude());
                    oldOrder.setCarAzimuth(newOrder.getCarAzimuth());
                    oldOrder.setRoute(newOrder.getRoute());
                    oldOrder.setCarPrevLatitude(newOrder.getCarPrevLatitude());
                    oldOrder.setCarPrevLongitude(newOrder.getCarPrevLongitude());
                    oldOrder.setCarPrevAzimuth(newOrder.getCarPrevAzimuth());
                }
            }
        }

        // The caller's list is emptied, not replaced, so the returned list is the only one that
        // holds the current orders. If parsing failed completely, the caller ends up with two
        // empty lists.
        orders.clear();

        return newOrders;
    }

    /**
     * Parses the first element of a JSON array into a new Order and merges it with the order the
     * caller already has, which may be null. withRoute decides whether the server's route is read.
     * timer_total and timer_left are not read here, unlike in getOrders. Returns null for an empty
     * or malformed array, or when job_id is missing, null or 0.
     */
    public static Order getOrder(Order order, String response, int withRoute) {
        Order newOrder = null;

        try {
            JSONArray jsonArray = new JSONArray(response);

            if (jsonArray.length() > 0) { //something comes
                newOrder = new Order();
                // Only the first element is read; any further elements in the array are ignored.
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                if (jsonObject.isNull("job_id")) {
                    newOrder.setId(0);
                } else {
                    newOrder.setId(jsonObject.getInt("job_id"));
                }

                if (jsonObject.isNull("car_id")) {
                    newOrder.setCarId(-1);
                } else {
                    newOrder.setCarId(jsonObject.getInt("car_id"));
                }

                if (jsonObject.isNull("car_no")) {
                    newOrder.setCarNo(-1);
                } else {
                    newOrder.setCarNo(jsonObject.getInt("car_no"));
                }

                if (jsonObject.isNull("Espago_payment_id")) {
                    newOrder.setEspagoPaymentId("");
                } else {
                    newOrder.setEspagoPaymentId(jsonObject.getString("Espago_payment_id").trim());
                }

                if (jsonObject.isNull("Espago_3DSecure_link")) {
                    newOrder.setEspagoLink("");
                } else {
                    newOrder.setEspagoLink(jsonObject.getString("Espago_3DSecure_link").trim());
                }

                // The route is read only when withRoute is 1. Otherwise it stays at the Order default
                // unless the block below copies the old route.
                if (withRoute == 1) {
                    if (jsonObject.isNull("szacowana_trasa")) {
                        newOrder.setRoute("");
                    } else {
                        newOrder.setRoute(jsonObject.getString("szacowana_trasa").trim());
                    }
                }

                // Same type rule as in getOrders: a missing value gives "zn", and a present one is
                // trimmed and lowercased.
                if (jsonObject.isNull("typ_zlecenia")) {
                    newOrder.setType("zn");
                } else {
                    newOrder.setType(jsonObject.getString("typ_zlecenia").trim().toLowerCase());
                }

                if (jsonObject.isNull("seconds_to_locked_in")) {
                    newOrder.setSecondsToLockedIn(0);
                } else {
                    newOrder.setSecondsToLockedIn(jsonObject.getInt("seconds_to_locked_in"));
                }

                if (jsonObject.isNull("amount_paid_by_customer")) {
                    newOrder.setAmountPaidByCustomer(0.0);
                } else {
                    newOrder.setAmountPaidByCustomer(jsonObject.getDouble("amount_paid_by_customer"));
                }

                if (jsonObject.isNull("rate_for_driver")) {
                    newOrder.setRateForDriver(0);
                } else {
                    newOrder.setRateForDriver(jsonObject.getInt("rate_for_driver"));
                }

                if (jsonObject.isNull("driver_current_rating")) {
                    newOrder.setDriverCurrentRating(0);
                } else {
                    newOrder.setDriverCurrentRating(jsonObject.getInt("driver_current_rating"));
                }

                if (jsonObject.isNull("A_adres")) {
                    newOrder.setAddressStreetA("");
                } else {
                    newOrder.setAddressStreetA(jsonObject.getString("A_adres").trim());
                }

                if (jsonObject.isNull("A_adres_miasto")) {
                    newOrder.setAddressCityA("");
                } else {
                    newOrder.setAddressCityA(jsonObject.getString("A_adres_miasto").trim());
                }

                // Parsed through ConstMain.sdfWithT into epoch milliseconds. A ParseException is
                // caught locally and leaves the arrival time at the new Order's starting value.
                if (jsonObject.isNull("arrival_date")) {
                    newOrder.setArrivalTime(0);
                } else {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(ConstMain.sdfWithT.parse(jsonObject.getString("arrival_date")));
                        newOrder.setArrivalTime(calendar.getTimeInMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // True only for a trimmed "t" in either case. Any other text, including "true",
                // gives false.
                if (jsonObject.isNull("aktywne")) {
                    newOrder.setActive(false);
                } else {
                    String active = jsonObject.getString("aktywne").toLowerCase().trim();

                    if (active.equalsIgnoreCase("t")) newOrder.setActive(true);
                    else newOrder.setActive(false);
                }

                if (jsonObject.isNull("A_Lat")) {
                    newOrder.setLatitudeA(0.000000);
                } else {
                    newOrder.setLatitudeA(jsonObject.getDouble("A_Lat"));
                }

                if (jsonObject.isNull("A_Long")) {
                    newOrder.setLongitudeA(0.000000);
                } else {
                    newOrder.setLongitudeA(jsonObject.getDouble("A_Long"));
                }

                if (jsonObject.isNull("job_state")) {
                    newOrder.setState("");
                } else {
                    newOrder.setState(jsonObject.getString("job_state").trim());
                }

                if (jsonObject.isNull("roof_number")) {
                    newOrder.setCarRoofNumber("");
                } else {
                    newOrder.setCarRoofNumber(jsonObject.getString("roof_number").trim());
                }

                if (jsonObject.isNull("make")) {
                    newOrder.setCarManufacturer("");
                } else {
                    newOrder.setCarManufacturer(jsonObject.getString("make").trim());
                }

                if (jsonObject.isNull("model")) {
                    newOrder.setCarModel("");
                } else {
                    newOrder.setCarModel(jsonObject.getString("model").trim());
                }

                if (jsonObject.isNull("colour")) {
                    newOrder.setCarColor("");
                } else {
                    newOrder.setCarColor(jsonObject.getString("colour").trim());
                }

                if (jsonObject.isNull("plate_number")) {
                    newOrder.setCarRegisterPlate("");
                } else {
                    newOrder.setCarRegisterPlate(jsonObject.getString("plate_number").trim());
                }

                if (jsonObject.isNull("driver_name")) {
                    newOrder.setCarDriverName("");
                } else {
                    newOrder.setCarDriverName(jsonObject.getString("driver_name").trim());
                }

                if (jsonObject.isNull("vehicle_type")) {
                    newOrder.setVehicleType("");
                } else {
                    newOrder.setVehicleType(jsonObject.getString("vehicle_type").trim());
                }

                if (jsonObject.isNull("payment_method")) {
                    newOrder.setPaymentMethodId(0);
                } else {
                    newOrder.setPaymentMethodId(jsonObject.getInt("payment_method"));
                }

                if (jsonObject.isNull("kod_sposobu_platnosci")) {
                    newOrder.setPaymentMethodCode("");
                } else {
                    newOrder.setPaymentMethodCode(jsonObject.getString("kod_sposobu_platnosci"));
                }

                if (jsonObject.isNull("id_card")) {
                    newOrder.setCardId(0);
                } else {
                    newOrder.setCardId(jsonObject.getInt("id_card"));
                }

                if (jsonObject.isNull("driver_phone")) {
                    newOrder.setCarDriverPhone("");
                } else {
                    newOrder.setCarDriverPhone(jsonObject.getString("driver_phone").trim());
                }

                if (jsonObject.isNull("A_Lat")) {
                    newOrder.setLatitudeA(0.000000);
                } else {
                    newOrder.setLatitudeA(jsonObject.getDouble("A_Lat"));
                }

                // As in getOrders, the azimuth goes through Float.parseFloat. A non-numeric string
                // raises NumberFormatException, which the JSONException handler does not catch.
                if (jsonObject.isNull("azymut_wozu")) {
                    newOrder.setCarAzimuth(0.0f);
                } else {
                    newOrder.setCarAzimuth(Float.parseFloat(jsonObject.getString("azymut_wozu")));
                }

                if (jsonObject.isNull("driver_Lat")) {
                    newOrder.setCarLatitude(0.000000);
                } else {
                    newOrder.setCarLatitude(jsonObject.getDouble("driver_Lat"));
                }

                if (jsonObject.isNull("driver_Long")) {
                    newOrder.setCarLongitude(0.000000);
                } else {
                    newOrder.setCarLongitude(jsonObject.getDouble("driver_Long"));
                }

                if (jsonObject.isNull("estimated_price")) {
                    newOrder.setEstimatePrice(0.0);
                } else {
                    newOrder.setEstimatePrice(jsonObject.getDouble("estimated_price"));
                }

                if (jsonObject.isNull("price_paid")) {
                    newOrder.setPayedPrice(0.0);
                } else {
                    newOrder.setPayedPrice(jsonObject.getDouble("price_paid"));
                }

                if (jsonObject.isNull("B_adres")) {
                    newOrder.setAddressStreetB("");
                } else {
                    newOrder.setAddressStreetB(jsonObject.getString("B_adres").trim());
                }

                if (jsonObject.isNull("B_adres_miasto")) {
                    newOrder.setAddressCityB("");
                } else {
                    newOrder.setAddressCityB(jsonObject.getString("B_adres_miasto").trim());
                }

                if (jsonObject.isNull("B_Lat")) {
                    newOrder.setLatitudeB(0.000000);
                } else {
                    newOrder.setLatitudeB(jsonObject.getDouble("B_Lat"));
                }

                if (jsonObject.isNull("B_Long")) {
                    newOrder.setLongitudeB(0.000000);
                } else {
                    newOrder.setLongitudeB(jsonObject.getDouble("B_Long"));
                }

                if (jsonObject.isNull("cancellation_code")) {
                    newOrder.setCancelCode("");
                } else {
                    newOrder.setCancelCode(jsonObject.getString("cancellation_code").trim());
                }

                if (jsonObject.isNull("attributes")) {
                    newOrder.setAttributes("");
                } else {
                    newOrder.setAttributes(jsonObject.getString("attributes").trim());
                }

                if (jsonObject.isNull("info_for_driver")) {
                    newOrder.setComments("");
                } else {
                    newOrder.setComments(jsonObject.getString("info_for_driver").trim());
                }

                if (jsonObject.isNull("job_hash")) {
                    newOrder.setHash("");
                } else {
                    newOrder.setHash(jsonObject.getString("job_hash").trim());
                }

                if (jsonObject.isNull("driver_photo_url")) {
                    newOrder.setPhotoDriver("");
                } else {
                    newOrder.setPhotoDriver(jsonObject.getString("driver_photo_url").trim());
                }

                if (jsonObject.isNull("car_photo_url")) {
                    newOrder.setPhotoCar("");
                } else {
                    newOrder.setPhotoCar(jsonObject.getString("car_photo_url").trim());
                }

                // With a previous order, its car position and azimuth become the new order's prev
                // values whatever its id is; only the route reuse below also checks that the ids
                // match. The previous object is then overwritten with the new car data, prev
                // values and route, so the two objects agree after the call.
                if (order != null) {
                    newOrder.setCarPrevLatitude(order.getCarLatitude());
                    newOrder.setCarPrevLongitude(order.getCarLongitude());
                    newOrder.setCarPrevAzimuth(order.getCarAzimuth());

                    // The stored route survives only if it is non-empty, the ids match and
                    // endpoints A and B are exactly equal. When withRoute is not 1, this is the
                    // only way newOrder gets a route.
                    if (!order.getRoute().isEmpty()
                            && order.getId() == newOrder.getId()
                            && newOrder.getLatitudeA() == order.getLatitudeA()
                            && newOrder.getLongitudeA() == order.getLongitudeA()
                            && newOrder.getLatitudeB() == order.getLatitudeB()
                            && newOrder.getLongitudeB() == order.getLongitudeB()) {
                        newOrder.setRoute(order.getRoute());
                    }

                    order.setCarLatitude(newOrder.getCarLatitude());
                    order.setCarLongitude(newOrder.getCarLongitude());
                    order.setCarAzimuth(newOrder.getCarAzimuth());

                    order.setCarPrevLatitude(newOrder.getCarPrevLatitude());
                    order.setCarPrevLongitude(newOrder.getCarPrevLongitude());
                    order.setCarPrevAzimuth(newOrder.getCarPrevAzimuth());

                    order.setRoute(newOrder.getRoute());
                } else {
                    // Without a previous order, prev is set equal to the current position and
                    // azimuth, so the first report shows no movement between prev and current.
                    newOrder.setCarPrevLatitude(newOrder.getCarLatitude());
                    newOrder.setCarPrevLongitude(newOrder.getCarLongitude());
                    newOrder.setCarPrevAzimuth(newOrder.getCarAzimuth());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An id of 0 is treated as no order. A missing or null job_id also gives id 0, so such a
        // response returns null even though the other fields were parsed.
        if (newOrder != null) {
            if (newOrder.getId() != 0) return newOrder;
            else return null;
        } else {
            return newOrder;
        }
    }

    /**
     * Builds one Car per array element with an id, a position and an azimuth. Missing coordinates
     * become 0.0, which places the car at (0, 0).
     */
    public static ArrayList<Car> getWaitingCars(Context context, String response) {
        ArrayList<Car> cars = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Car car = new Car();

                if (jsonObject.isNull("taxi_unit_ID")) {
                    car.setId(0);
                } else {
                    car.setId(jsonObject.getInt("taxi_unit_ID"));
                }

                double lat;
                double lon;

                if (!jsonObject.isNull("Latitude")) {
                    lat = jsonObject.getDouble("Latitude");
                } else {
                    lat = 0.000000;
                }

                if (!jsonObject.isNull("Longitude")) {
                    lon = jsonObject.getDouble("Longitude");
                } else {
                    lon = 0.000000;
                }

                // The same LatLng is used as both the current and the previous position, and the
                // azimuth below is copied the same way. A newly parsed car therefore starts with
                // no movement, and its animation step starts at 1.
                LatLng position = new LatLng(lat, lon);
                car.setPosition(position);
                car.setPrevPosition(position);

                float azimuth = 0;

                // Unlike the order parsers, this reads the azimuth with getDouble and narrows it
                // to float, so 123.4567891 becomes about 123.45679.
                if (!jsonObject.isNull("azimuth")) {
                    azimuth = (float) jsonObject.getDouble("azimuth");
                } else {
                    azimuth = 0.0f;
                }

                car.setAzimuth(azimuth);
                car.setPrevAzimuth(azimuth);

                car.setAnimationStep(1);

                cars.add(car);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cars;
    }

    /**
     * Builds one History per array element. Unlike the order parsers, strings are stored
     * untrimmed, rate_for_driver is kept as a double, and a missing currency becomes "?" rather
     * than "". Both timestamps go through ConstMain.sdfWithT into epoch milliseconds.
     */
    public static ArrayList<History> getHistories(Context context, String response) {
        ArrayList<History> histories = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                History history = new History();

                if (jsonObject.isNull("job_id")) {
                    history.setOrderId(0);
                } else {
                    history.setOrderId(jsonObject.getInt("job_id"));
                }

                if (jsonObject.isNull("A_adres")) {
                    history.setAddressStreetA("");
                } else {
                    history.setAddressStreetA(jsonObject.getString("A_adres"));
                }

                if (jsonObject.isNull("A_adres_miasto")) {
                    history.setAddressCityA("");
                } else {
                    history.setAddressCityA(jsonObject.getString("A_adres_miasto"));
                }

                if (jsonObject.isNull("A_Lat")) {
                    history.setLatitudeA(0.0000000);
                } else {
                    history.setLatitudeA(jsonObject.getDouble("A_Lat"));
                }

                if (jsonObject.isNull("A_Long")) {
                    history.setLongitudeA(0.0000000);
                } else {
                    history.setLongitudeA(jsonObject.getDouble("A_Long"));
                }

                if (jsonObject.isNull("B_adres")) {
                    history.setAddressStreetB("");
                } else {
                    history.setAddressStreetB(jsonObject.getString("B_adres"));
                }

                if (jsonObject.isNull("B_adres_miasto")) {
                    history.setAddressCityB("");
                } else {
                    history.setAddressCityB(jsonObject.getString("B_adres_miasto"));
                }

                if (jsonObject.isNull("B_Lat")) {
                    history.setLatitudeB(0.0000000);
                } else {
                    history.setLatitudeB(jsonObject.getDouble("B_Lat"));
                }

                if (jsonObject.isNull("B_Long")) {
                    history.setLongitudeB(0.0000000);
                } else {
                    history.setLongitudeB(jsonObject.getDouble("B_Long"));
                }

                if (jsonObject.isNull("job_state")) {
                    history.setState("");
                } else {
                    history.setState(jsonObject.getString("job_state"));
                }

                if (jsonObject.isNull("car_description")) {
                    history.setCarDescription("");
                } else {
                    history.setCarDescription(jsonObject.getString("car_description"));
                }

                if (jsonObject.isNull("info_for_driver")) {
                    history.setInfoForDriver("");
                } else {
                    history.setInfoForDriver(jsonObject.getString("info_for_driver"));
                }

                if (jsonObject.isNull("badge_number")) {
                    history.setBadgeNumber("");
                } else {
                    history.setBadgeNumber(jsonObject.getString("badge_number"));
                }

                // fare, toll, tip and price_paid are read as separate doubles, and no total is
                // computed here.
                if (jsonObject.isNull("fare")) {
                    history.setFare(0.00);
                } else {
                    history.setFare(jsonObject.getDouble("fare"));
                }

                if (jsonObject.isNull("toll")) {
                    history.setToll(0.00);
                } else {
                    history.setToll(jsonObject.getDouble("toll"));
                }

                if (jsonObject.isNull("tip")) {
                    history.setTip(0.00);
                } else {
                    history.setTip(jsonObject.getDouble("tip"));
                }

                if (jsonObject.isNull("price_paid")) {
                    history.setPricePaid(0.00);
                } else {
                    history.setPricePaid(jsonObject.getDouble("price_paid"));
                }

                if (jsonObject.isNull("payment_method_code")) {
                    history.setPaymentCode("");
                } else {
                    history.setPaymentCode(jsonObject.getString("payment_method_code"));
                }

                if (jsonObject.isNull("rate_for_driver")) {
                    history.setRateForDriver(0.00);
                } else {
                    history.setRateForDriver(jsonObject.getDouble("rate_for_driver"));
                }

                if (jsonObject.isNull("cancellation_code")) {
                    history.setCancellationCode("");
                } else {
                    history.setCancellationCode(jsonObject.getString("cancellation_code"));
                }

                if (jsonObject.isNull("attributes")) {
                    history.setAttributes("");
                } else {
                    history.setAttributes(jsonObject.getString("attributes"));
                }

                if (jsonObject.isNull("route")) {
                    history.setRoute("");
                } else {
                    history.setRoute(jsonObject.getString("route"));
                }

                // This is the only default in this method that is non-empty text.
                if (jsonObject.isNull("currency")) {
                    history.setCurrency("?");
                } else {
                    history.setCurrency(jsonObject.getString("currency"));
                }

                if (jsonObject.isNull("distance")) {
                    history.setDistance("");
                } else {
                    history.setDistance(jsonObject.getString("distance"));
                }

                // A ParseException on either timestamp is caught for that field alone. That
                // timestamp is left at the History default, while the other fields and the entry
                // itself are kept.
                if (jsonObject.isNull("added_at")) {
                    history.setAddedAt(0);
                } else {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(ConstMain.sdfWithT.parse(jsonObject.getString("added_at")));
                        history.setAddedAt(calendar.getTimeInMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (jsonObject.isNull("arrival_date")) {
                    history.setArrivalDate(0L);
                } else {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(ConstMain.sdfWithT.parse(jsonObject.getString("arrival_date")));
                        history.setArrivalDate(calendar.getTimeInMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // An entry is added only when no JSONException was thrown for it. A bad field
                // stops the loop and returns the entries that came before.
                histories.add(history);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return histories;
    }

    /**
     * Parse attributes
     *
     * @param response to parse
     * @return attribute list
     */
    public static ArrayList<Attribute> getAttributes(String response) {
        // Builds one Attribute per element. Only the name is trimmed; code and description are
        // stored exactly as sent, surrounding spaces included.
        ArrayList<Attribute> attributes = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Attribute attribute = new Attribute();

                if (jsonObject.isNull("kod")) {
                    attribute.setCode("");
                } else {
                    attribute.setCode(jsonObject.getString("kod"));
                }

                if (jsonObject.isNull("opis")) {
                    attribute.setDescription("");
                } else {
                    attribute.setDescription(jsonObject.getString("opis"));
                }

                if (jsonObject.isNull("nazwa")) {
                    attribute.setName("");
                } else {
                    attribute.setName(jsonObject.getString("nazwa").trim());
                }

                attributes.add(attribute);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attributes;
    }

    /**
     * Builds one Espago per array element from the card fields, with strings trimmed and missing
     * values set to 0 or "". getPayments fills the same fields for a payment with code "e", but
     * takes the id from espago_card_id instead of id.
     */
    public static ArrayList<Espago> getEspagos(String response) {
        ArrayList<Espago> espagoList = new ArrayList<>();

        try {
            JSONArray espagos = new JSONArray(response);

            for (int i = 0; i < espagos.length(); i++) {
                JSONObject espago = espagos.getJSONObject(i);

                Espago espagoObject = new Espago();

                if (espago.isNull("id")) {
                    espagoObject.setId(0);
                } else {
                    espagoObject.setId(espago.getInt("id"));
                }

                if (espago.isNull("customer_id")) {
                    espagoObject.setClientId(0);
                } else {
                    espagoObject.setClientId(espago.getInt("customer_id"));
                }

                if (espago.isNull("Espago_token_customer")) {
                    espagoObject.setToken("");
                } else {
                    espagoObject.setToken(espago.getString("Espago_token_customer").trim());
                }

                if (espago.isNull("last4")) {
                    espagoObject.setLast4("");
                } else {
                    espagoObject.setLast4(espago.getString("last4").trim());
                }

                if (espago.isNull("company")) {
                    espagoObject.setCompany("");
                } else {
                    espagoObject.setCompany(espago.getString("company").trim());
                }

                if (espago.isNull("year")) {
                    espagoObject.setYear("");
                } else {
                    espagoObject.setYear(espago.getString("year").trim());
                }

                if (espago.isNull("month")) {
                    espagoObject.setMonth("");
                } else {
                    espagoObject.setMonth(espago.getString("month").trim());
                }

                espagoList.add(espagoObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return espagoList;
    }

    /**
     * Scans every element for a description equal to C_ANDR in any case and returns its
     * app_version. If several match, the last one wins; with no match the result is 0. An element
     * without a description makes getString throw, which ends the scan and returns whatever was
     * found before it. Example: [{"description":"x"},{"description":"c_andr","app_version":7}]
     * returns 7.
     */
    public static int getAppVersion(String response) {
        int appVersion = 0;

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("description")
                        .equalsIgnoreCase("C_ANDR")
                        && !jsonObject.isNull("app_version")) {
                    appVersion = jsonObject.getInt("app_version");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Compares the payment change reported for an order with what the client holds, and returns a
     * message for the user, or "" when there is nothing to report. A null order returns "" before
     * any parsing. The response's first element must contain jobID, payment_method, cardID and
     * kod, and jobID must equal the order's id.
     */
    public static String getCodeChangedPayment(Context context, String response, List<Payment> payments, Order order) {
        String message = "";

        if (order == null) return message;

        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // has is true even when the value is JSON null, so cardID may be present but null,
            // which is handled below. A null jobID or payment_method makes getInt throw, so the
            // method returns "".
            if (!jsonObject.has("jobID")
                    || !jsonObject.has("payment_method")
                    || !jsonObject.has("cardID")
                    || !jsonObject.has("kod")) {
                return message;
            }

            int orderId = jsonObject.getInt("jobID");

            if (orderId == order.getId()) {
                int orderCardId = order.getCardId();
                // A null cardID counts as card 0, which matches an order whose card id is 0.
                int responseCardId = (!jsonObject.isNull("cardID")) ?
                        jsonObject.getInt("cardID") : 0;

                String orderKod = order.getPaymentMethodCode();
                String responseKod = jsonObject.getString("kod");

                int payment_method = jsonObject.getInt("payment_method");

                // A change is reported when the code differs, ignoring case, or when the card id
                // differs. Example: the same code "e", with card 12 in the order and 15 in the
                // response, counts as a change.
                if (!orderKod.equalsIgnoreCase(responseKod) || orderCardId != responseCardId) {
                    // The reported code must match an entry in payments. If none does, no order is
                    // changed and "" is returned, even though the server reported a change.
                    for (Payment payment : payments) {
                        if (payment.getCode().equalsIgnoreCase(responseKod)) {
                            String newPaymentName = Utils.getPaymentNameByCode(context, payment.getCode());
                            message = context.getString(R.string.payment_method_was_changed)
                                    + " " + newPaymentName;

                            // For code "e", the credit_card string replaces the name from
                            // Utils.getPaymentNameByCode.
                            if (responseKod.equalsIgnoreCase("e")) {
                                message = context.getString(R.string.payment_method_was_changed)
                                        + " " + context.getString(R.string.credit_card);
                            }

                            // Applies the new code, method id and card id to every order in the
                            // shared Storage.userOrders list that has this id. The order argument
                            // changes only if that same object is in that list.
                            for (Order o : Storage.userOrders) {
                                if (order.getId() == o.getId()) {
                                    o.setPaymentMethodCode(responseKod);
                                    o.setPaymentMethodId(payment_method);
                                    o.setCardId(responseCardId);
                                }
                            }

                            // Stops at the first payment with a matching code, so duplicate codes
                            // in payments do not repeat the update.
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Applies a payment method change from the response's first element to every order in orders
     * with a matching jobID. The orders are changed in place and the same list is returned. If the
     * response lacks jobID, payment_method or cardID, the list comes back untouched.
     */
    public static ArrayList<Order> updatePayment(ArrayList<Order> orders, String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            if (!jsonObject.has("jobID"))
                return orders;
            else if (!jsonObject.has("payment_method"))
                return orders;
            else if (!jsonObject.has("cardID"))
                return orders;

            int orderId = jsonObject.getInt("jobID");

            for (Order order : orders) {
                if (orderId == order.getId()) {
                    order.setPaymentMethodId(jsonObject.getInt("payment_method"));

                    // Payment method 0 forces card id 0, whatever cardID says. Otherwise cardID is
                    // read; if it is null, getInt throws, which leaves this order with the new
                    // method but its old card and skips any later orders.
                    if (order.getPaymentMethodId() == 0)
                        order.setCardId(0);
                    else order.setCardId(jsonObject.getInt("cardID"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orders;
    }

    /**
     * Always returns a Profile, never null. Only the first element is read. An empty array or bad
     * JSON leaves the fields set before the failure in place and the rest at Profile's defaults.
     */
    public static Profile getProfile(String response) {
        Profile profile = new Profile();

        try {
            JSONArray jsonArray = new JSONArray(response);

            JSONObject jsonObject = jsonArray.getJSONObject(0);

            if (jsonObject.isNull("name"))
                profile.setFirstname("");
            else
                profile.setFirstname(jsonObject.getString("name"));

            if (jsonObject.isNull("surname"))
                profile.setLastname("");
            else
                profile.setLastname(jsonObject.getString("surname"));

            if (jsonObject.isNull("phone"))
                profile.setPhone("");
            else
                profile.setPhone(jsonObject.getString("phone"));

            // emails_blocked is kept as the integer sent, and a missing value becomes 0.
            if (jsonObject.isNull("emails_blocked"))
                profile.setEmailsBlocked(0);
            else
                profile.setEmailsBlocked(jsonObject.getInt("emails_blocked"));

            // A missing referral code defaults to "1", unlike the empty defaults of the other text
            // fields.
            if (jsonObject.isNull("referral_code"))
                profile.setReferralCode("1");
            else
                profile.setReferralCode(jsonObject.getString("referral_code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profile;
    }

    /**
     * Builds one Payment per array element. The code, inner card number and company name are
     * trimmed and lowercased, so comparisons with codes such as "e" do not depend on how the
     * server cased them. Payments whose code is "e" also get an Espago record built from the same
     * element.
     */
    public static ArrayList<Payment> getPayments(String response) {
        ArrayList<Payment> payments = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Payment payment = new Payment();

                if (jsonObject.isNull("sposob_platnosci_id"))
                    payment.setId(0);
                else
                    payment.setId(jsonObject.getInt("sposob_platnosci_id"));

                // The 3D Secure link is stored untrimmed.
                if (jsonObject.isNull("link_3dsecure"))
                    payment.setLink3dSecure("");
                else
                    payment.setLink3dSecure(jsonObject.getString("link_3dsecure"));

                if (jsonObject.isNull("sposob_platnosci_nazwa"))
                    payment.setName("");
                else
                    payment.setName(jsonObject.getString("sposob_platnosci_nazwa").trim());

                if (jsonObject.isNull("sposob_platnosci_kod"))
                    payment.setCode("");
                else
                    payment.setCode(jsonObject.getString("sposob_platnosci_kod").trim().toLowerCase());

                if (jsonObject.isNull("karta_wewnetrzna_numer"))
                    payment.setInnerCardNo("");
                else
                    payment.setInnerCardNo(jsonObject.getString("karta_wewnetrzna_numer").trim().toLowerCase());

                if (jsonObject.isNull("firma_nazwa"))
                    payment.setCompanyName("");
                else
                    payment.setCompanyName(jsonObject.getString("firma_nazwa").trim().toLowerCase());

                if (jsonObject.isNull("firma_id"))
                    payment.setCompanyId(0);
                else
                    payment.setCompanyId(jsonObject.getInt("firma_id"));

                if (jsonObject.isNull("pozycja_kosztowa_wymagana"))
                    payment.setCostPositionRequired(0);
                else
                    payment.setCostPositionRequired(jsonObject.getInt("pozycja_kosztowa_wymagana"));

                // Only the value 1 marks the payment as selected.
                if (jsonObject.isNull("wybrana"))
                    payment.setSelected(false);
                else {
                    int isSelected = jsonObject.getInt("wybrana");

                    if (isSelected == 1)
                        payment.setSelected(true);
                    else
                        payment.setSelected(false);
                }

                // The code is read again from the JSON rather than taken from payment. After
                // lowercasing and trimming, " E " also matches.
                if (!jsonObject.isNull("sposob_platnosci_kod")) {
                    String paymentCode = jsonObject.getString("sposob_platnosci_kod")
                            .toLowerCase().trim();

                    if (paymentCode.equalsIgnoreCase("e")) {
                        Espago espago = new Espago();

                        // For this embedded record the card id comes from espago_card_id, not from
                        // id as in getEspagos.
                        if (jsonObject.isNull("espago_card_id"))
                            espago.setId(0);
                        else
                            espago.setId(jsonObject.getInt("espago_card_id"));

                        if (jsonObject.isNull("customer_id"))
                            espago.setClientId(0);
                        else
                            espago.setClientId(jsonObject.getInt("customer_id"));

                        if (jsonObject.isNull("Espago_token_customer"))
                            espago.setToken("");
                        else
                            espago.setToken(jsonObject.getString("Espago_token_customer").trim());

                        if (jsonObject.isNull("last4"))
                            espago.setLast4("");
                        else
                            espago.setLast4(jsonObject.getString("last4").trim());

                        if (jsonObject.isNull("company"))
                            espago.setCompany("");
                        else
                            espago.setCompany(jsonObject.getString("company").trim());

                        if (jsonObject.isNull("year"))
                            espago.setYear("");
                        else
                            espago.setYear(jsonObject.getString("year").trim());

                        if (jsonObject.isNull("month"))
                            espago.setMonth("");
                        else
                            espago.setMonth(jsonObject.getString("month").trim());

                        payment.setEspago(espago);
                    }
                }

                payments.add(payment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payments;
    }

    /**
     * Parses a single JSON object, not an array as the other methods do. Returns null unless both
     * id_rabatu and opis_rabatu are present and non-null. A non-integer id_rabatu makes getInt
     * throw after the object is created, which returns a DiscountInfo whose fields were never set.
     */
    public static DiscountInfo getDiscountInfo(String response) {
        DiscountInfo discountInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (!jsonObject.has("opis_rabatu")
                    || !jsonObject.has("id_rabatu")
                    || jsonObject.isNull("opis_rabatu")
                    || jsonObject.isNull("id_rabatu")) {
                return discountInfo;
            }

            discountInfo = new DiscountInfo();

            if (jsonObject.isNull("id_rabatu"))
                discountInfo.setId(0);
            else
                discountInfo.setId(jsonObject.getInt("id_rabatu"));

            if (jsonObject.isNull("opis_rabatu"))
                discountInfo.setDescription("");
            else
                discountInfo.setDescription(jsonObject.getString("opis_rabatu"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return discountInfo;
    }

    /**
     * Builds one Discount per array element. Expiry text is trimmed and cut to at most 10
     * characters, and a discount is selected only when the value is 1.
     */
    public static ArrayList<Discount> getDiscounts(String response) {
        ArrayList<Discount> discounts = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Discount discount = new Discount();

                if (jsonObject.isNull("id"))
                    discount.setId(0);
                else
                    discount.setId(jsonObject.getInt("id"));

                if (jsonObject.isNull("numer"))
                    discount.setName("");
                else
                    discount.setName(jsonObject.getString("numer"));

                if (jsonObject.isNull("opis"))
                    discount.setDescription("");
                else
                    discount.setDescription(jsonObject.getString("opis"));

                // Text longer than 10 characters after trimming keeps its first 10: "abcdefghijkl"
                // (12 characters) becomes "abcdefghij". Shorter text is kept whole.
                if (jsonObject.isNull("data_waznosci"))
                    discount.setExpiredDate("");
                else if (jsonObject.getString("data_waznosci").trim().length() > 10) {
                    discount.setExpiredDate(jsonObject.getString("data_waznosci")
                            .trim().substring(0, 10));
                } else {
                    discount.setExpiredDate(jsonObject.getString("data_waznosci").trim());
                }

                // kwota is read with getInt, which truncates a fractional number, so 12.5 becomes
                // 12.
                if (jsonObject.isNull("kwota"))
                    discount.setAmount(0);
                else
                    discount.setAmount(jsonObject.getInt("kwota"));

                // Only the value 1 marks the discount as selected, and a missing value leaves it
                // unselected.
                if (jsonObject.isNull("wybrany"))
                    discount.setSelected(false);
                else {
                    int isSelected = jsonObject.getInt("wybrany");

                    if (isSelected == 1)
                        discount.setSelected(true);
                    else
                        discount.setSelected(false);
                }

                discounts.add(discount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return discounts;
    }

    /**
     * Builds one PlaceDestination per array element: order id, place id, street and city, and
     * coordinates, with 0 or "" for missing values. Street and city are trimmed, but the place id
     * is not.
     */
    public static ArrayList<PlaceDestination> getPlaceDestinations(String response) {
        ArrayList<PlaceDestination> placeDestinations = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                PlaceDestination placeDestination = new PlaceDestination();

                if (jsonObject.isNull("id_Zlecenia"))
                    placeDestination.setOrderId(0);
                else
                    placeDestination.setOrderId(jsonObject.getInt("id_Zlecenia"));

                if (jsonObject.isNull("A_place_id"))
                    placeDestination.setPlaceId("");
                else
                    placeDestination.setPlaceId(jsonObject.getString("A_place_id"));

                if (jsonObject.isNull("ulica_numer"))
                    placeDestination.setAddressStreet("");
                else
                    placeDestination.setAddressStreet(jsonObject.getString("ulica_numer").trim());

                if (jsonObject.isNull("miasto"))
                    placeDestination.setAddressCity("");
                else
                    placeDestination.setAddressCity(jsonObject.getString("miasto").trim());

                // Missing coordinates become 0.0, which puts the place at (0, 0).
                if (jsonObject.isNull("A_latitude"))
                    placeDestination.setLatitude(0.0000000);
                else
                    placeDestination.setLatitude(jsonObject.getDouble("A_latitude"));

                if (jsonObject.isNull("A_longitude"))
                    placeDestination.setLongitude(0.0000000);
                else
                    placeDestination.setLongitude(jsonObject.getDouble("A_longitude"));

                placeDestinations.add(placeDestination);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return placeDestinations;
    }
}
