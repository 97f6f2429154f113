/*
 * Exposes email and password accessors plus next, back and recovery actions.
 */
package com.cylanor.client.interfaces;

public interface LoginCommunication {
    String getEmail();
    String getPassword();
    void setEmail(String s);
    void setPassword(String s);
    void next();
    void back();
    void recovery();
}
