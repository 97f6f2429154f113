/*
 * Bean with no logic: each field has a getter and setter. Strings start as "" and ints as 0 until
 * they are set.
 */
package com.cylanor.client.models;

/**
 * A saved payment card (payment code "e"): its id, owner, token, brand and expiry.
 */
public class Espago {
    /**
     * id is the card's own id, and clientId is the owner's id.
     */
    private int id;
    private int clientId;
    /**
     * Kept as the string that was set, without any check or change.
     */
    private String token = "";
    /**
     * Kept as text, so leading zeros such as "0042" are preserved.
     */
    private String last4 = "";
    // card brand, e.g. "visa" or "mastercard"
    private String company = "";
    /**
     * Year and month are strings, so no date check happens here.
     */
    private String year = "";
    private String month = "";

    public Espago() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
