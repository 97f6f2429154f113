/*
 * Gathers in one interface the accessors for an order being built (pickup time, term option,
 * selected car, points A and B, passengers, mode, attributes, comment) and the commands that
 * change that order or the map and panels around it. Callers hold only this interface, so the
 * state they read lives in the implementing class and is changed through these methods.
 */
package com.cylanor.client.interfaces;

import com.cylanor.client.models.CarProposed;
import com.cylanor.client.models.Order;
import com.cylanor.client.models.PointLocation;

import java.util.Set;

public interface MainCommunication {
    long getPickUpTime();
    String getAttrDateTime();
    int getOptionTerm();
    void setOptionTerm(int optionTerm);
    CarProposed getSelectedCar();
    void setSelectedCar(CarProposed selectedCar);
    PointLocation getPointLocationA();
    PointLocation getPointLocationB();
    void updateOrderByDestinationPoint();
    void setCalendarTerm30Min();
    String getClientComment();
    int getSelectedPassengers();
    int getMode();
    void setMode(int mode);
    void clearDestinationPoint();
    /**
     * Returned as a Set of strings, so each attribute appears at most once.
     */
    Set<String> getSelectedAttributes();
    void cancelOrder(Order order);
    void callToDriver();
    void setOrderComment(String s);
    void changePaymentInOrder();
    void backToPreviewIfTwoMarkers();
    /**
     * Clears the points, route, car, term and options back to mode 0. showRate shows the thanks
     * panel afterwards; refreshMap stops the reset early while the finish panel is showing;
     * envType is not read.
     */
    void resetAll(boolean showRate, boolean refreshMap, boolean envType);
    void setCenterButtonVisible(boolean centerButtonVisible);
    void setMenuButtonVisible(boolean menuButtonVisible);
    void choosePassengers(int passengers);
    void updateGeocodedMarker(PointLocation pointLocation);
    void refreshMap();
    void sortProposedCarsBySelected();
    void centerAll();
    void closeBottomContainer(int mode);
    void fragmentRemove(int containerId);
    void scheduleOpen();
    void attributesOpen();
    void searchPoint(boolean isPointA);
    /**
     * isPointA picks between point A and point B; onPosition is an extra int handed to the
     * implementation.
     */
    void clearPoint(boolean isPointA, int onPosition);
}
