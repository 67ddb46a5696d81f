/*
 * Login request sending a code and an appName defaulting to "rentparking".
 */
package com.jalvero.rentparking.model;

public class WeChatLoginRequestBean extends BaseRequest{

    public String code;
    public String appName = "rentparking";

}
