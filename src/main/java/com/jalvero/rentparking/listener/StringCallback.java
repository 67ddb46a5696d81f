/*
 * Single-method callback that receives one string value.
 */
package com.jalvero.rentparking.listener;

public interface StringCallback {
    void accept(String content);
}
