/*
 * Lets callers read and write a pickup timestamp and an attribute list, and store that list as
 * default.
 */
package com.cylanor.client.interfaces;

import com.cylanor.client.models.Attribute;

import java.util.ArrayList;

public interface OptionsCommunication {
    long getPickupTime();
    void setPickupTime(long timestamp);
    ArrayList<Attribute> getAttributes();
    void setAttributes(ArrayList<Attribute> attributes);
    void saveAsDefaultAttributes(ArrayList<Attribute> attributes);
}
