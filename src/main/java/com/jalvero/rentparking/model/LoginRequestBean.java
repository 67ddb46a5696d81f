/*
 * Login request body with phone and password, or a login type with openid and profile fields.
 */
package com.jalvero.rentparking.model;

public class LoginRequestBean extends BaseRequest {
    public String phone;
    public String password;

    public int type;
    public String openid;
    public String contacts;
    public String nick;
    public String name;
    public String avatar; /// 头像url
    public String assess;
}
