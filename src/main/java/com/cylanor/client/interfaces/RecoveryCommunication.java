/*
 * Getter and setter pairs for the recovery code, email, password and password confirmation.
 */
package com.cylanor.client.interfaces;

public interface RecoveryCommunication {
    String getCode();
    String getEmail();
    String getPassword();
    String getPasswordConfirm();
    void setCode(String s);
    void setEmail(String s);
    void setPassword(String s);
    void setPasswordConfirm(String s);
}
