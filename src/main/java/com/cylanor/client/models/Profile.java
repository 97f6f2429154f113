/*
 * Holds the client's first and last name, phone, an int named emailsBlocked and a referral code as
 * plain mutable fields with getters and setters, and does no validation.
 */
package com.cylanor.client.models;

/**
 * The client's profile. The server marks "no referral code" with "1".
 */
public class Profile {
    /**
     * The string fields start as empty strings, so a new Profile returns "" rather than null until
     * a setter stores something else, null included.
     */
    private String firstname = "";
    private String lastname = "";
    private String phone = "";
    private int emailsBlocked;
    private String referralCode = "";

    public Profile() {
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getEmailsBlocked() {
        return emailsBlocked;
    }

    public void setEmailsBlocked(int emailsBlocked) {
        this.emailsBlocked = emailsBlocked;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }
}
