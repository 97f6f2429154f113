/*
 * Bean for one voucher: id, texts, expiry, amount and a selected flag.
 */
package com.cylanor.client.models;

/**
 * A voucher of the client. Id 0 is the "do not use a voucher" row.
 */
public class Discount {
    /**
     * Defaults to 0, so a Discount built with new Discount() counts as the "no voucher" row until
     * setId is called.
     */
    private int id;
    private String name = "";
    private String description = "";
    /**
     * The expiry date is kept as a plain string and is not parsed here.
     */
    private String expiredDate = "";
    /**
     * A plain int; this class applies no unit or range to it.
     */
    private int amount;
    /**
     * False by default; the selected flag is only stored here and never set from other fields.
     */
    private boolean selected;

    public Discount() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
