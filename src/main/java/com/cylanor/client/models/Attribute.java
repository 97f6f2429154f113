/*
 * Bean with a code, a display name, a description and a checked flag.
 */
package com.cylanor.client.models;

/**
 * An order option (e.g. a car feature) the client can tick; checked marks the chosen ones.
 */
public class Attribute {
    /**
     * Strings start as "", so a fresh Attribute returns empty text rather than null until a setter
     * supplies null.
     */
    private String code = "";
    private String name = "";
    private String description = "";
    /**
     * False by default, so a new option starts unticked.
     */
    private boolean checked;

    public Attribute() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
