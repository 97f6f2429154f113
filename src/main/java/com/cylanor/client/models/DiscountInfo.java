package com.cylanor.client.models;

/**
 * The discount offered with the proposed cars; its id is sent with the order.
 */
public class DiscountInfo {
    private int id;
    private String description = "";

    public DiscountInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
