/*
 * Request body carrying a phone number and a country code string.
 */
package com.jalvero.rentparking.model;

/// 发送手机验证码请求体
public class GetVerificationRequestBean extends BaseRequest {
    public String phone;
    public String country;
}
