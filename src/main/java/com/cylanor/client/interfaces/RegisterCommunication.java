/*
 * Getter and setter pairs for each registration field: code, email, name, surname, phone prefix
 * and number, password with confirmation, a marketing flag and the regulation list. An
 * implementation keeps these values, so any caller holding the interface reads what another caller
 * set.
 */
package com.cylanor.client.interfaces;

import com.cylanor.client.models.Regulation;

import java.util.ArrayList;

public interface RegisterCommunication {
    String getCode();
    String getEmail();
    String getName();
    String getSurname();
    String getPhonePreNo();
    String getPhoneNo();
    String getPassword();
    String getPasswordConfirm();
    boolean isMarketingAllowed();
    ArrayList<Regulation> getRegulations();
    void setCode(String s);
    void setEmail(String s);
    void setName(String s);
    void setSurname(String s);
    void setPhonePreNo(String s);
    void setPhoneNo(String s);
    void setPassword(String s);
    void setPasswordConfirm(String s);
    void setMarketingAllowed(boolean b);
    void setRegulations(ArrayList<Regulation> r);
}
