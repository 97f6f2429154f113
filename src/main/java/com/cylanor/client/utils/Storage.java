/*
 * Holds shared runtime data in public static fields, namely locations, order, payment and car
 * lists, and the profile, with nothing saved to storage. Selection is a flag on each item, so the
 * lookups scan the lists. checkOrder reports to the server through the SocketManager singleton,
 * and clearOrders prunes the order list in place.
 */
package com.cylanor.client.utils;

import android.content.Context;
import android.location.Location;

import com.cylanor.client.models.Attribute;
import com.cylanor.client.models.Car;
import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Discount;
import com.cylanor.client.models.DiscountInfo;
import com.cylanor.client.models.History;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.Payment;
import com.cylanor.client.models.Profile;
import com.cylanor.client.services.SocketManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static information caching for eg. orders and profile info and methods
 * for manipulating stored data
 */
public class Storage {

    public static DiscountInfo discountInfo = null;

    // Static variable to store information about last known userLocation
    public static Location lastLocation;
    public static Location gpsLocation;
    public static Location userLocation;
    public static Location userLocationBefore;

    public static ArrayList<Order> userOrders = new ArrayList<>();
    public static ArrayList<History> histories = new ArrayList<>();
    public static ArrayList<Car> waitingCars = new ArrayList<>();
    public static ArrayList<Payment> payments = new ArrayList<>();
    public static ArrayList<Discount> discounts = new ArrayList<>();
    public static ArrayList<Attribute> attributes = new ArrayList<>();
    public static ArrayList<CarProposed> proposedCars = new ArrayList<>();

    public static Profile profile = new Profile();

    /**
     * Clearing before the swap means code still holding the old reference also sees it empty; a
     * null list stays null.
     */
    public static void removeWaitingCarsList() {
        if (waitingCars != null) {
            waitingCars.clear();
            waitingCars = new ArrayList<>();
        }
    }

    /**
     * Ongoing method send state check to socket connection to server
     *
     * @param context
     * @param id
     */
    public static void checkOrder(Context context, int id) {
        Order selectedOrder = Storage.getSelectedOrder();
        // An id of 0 or below does nothing. The state message uses the selected order's own id:
        // state "D" in any case sends 1, and any other state sends 0.
        if (id > 0) {
            if (selectedOrder != null) {
                if (selectedOrder.getState().equalsIgnoreCase("D")) {
                    SocketManager.getInstance(context).orderState(selectedOrder.getId(), 1, true);
                } else {
                    SocketManager.getInstance(context).orderState(selectedOrder.getId(), 0, true);
                }
            }

            // One orderSync(0) is sent for each matching "zc" order, so duplicates send it more
            // than once.
            for (Order order : Storage.userOrders) {
                if (order.getType().equalsIgnoreCase("zc")
                        && order.getId() == id) {
                    SocketManager.getInstance(context).orderSync(0);
                }
            }
        }
    }

    /**
     * return selected order
     *
     * @return
     */
    public static Order getSelectedOrder() {
        Order selectedOrder = null;
        if (userOrders != null) {
            // With no early exit, the last flagged order wins; the result is null when no order is
            // flagged.
            for (Order order : userOrders) {
                if (order.isSelected()) {
                    selectedOrder = order;
                }
            }
        }

        return selectedOrder;
    }

    public static Payment getSelectedPayment() {
        Payment selectedPayment = null;
        if (payments != null) {
            for (Payment payment : payments) {
                if (payment.isSelected()) {
                    selectedPayment = payment;
                }
            }
        }
        return selectedPayment;
    }

    public static void clearOrders() {
        Order order;
        Iterator<Order> iterator = userOrders.iterator();
        // Iterator.remove avoids the ConcurrentModificationException that list.remove inside a
        // for-each loop would throw.
        while (iterator.hasNext()) {
            order = iterator.next();
            if (order.getState().equalsIgnoreCase("F")
                    || order.getState().equalsIgnoreCase("A")) {
                iterator.remove();
            }
        }
    }
}
