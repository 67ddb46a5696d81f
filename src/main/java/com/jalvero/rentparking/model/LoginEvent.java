/*
 * Event carrying the signed-in user's info; the no-argument form leaves info null.
 */
package com.jalvero.rentparking.model;

public class LoginEvent {
    public UserInfoBean info;

    public LoginEvent() {
    }

    public LoginEvent(UserInfoBean info) {
        this.info = info;
    }
}
