/*
 * Request for setting user info, adding no fields to LoginRequestBean.
 */
package com.jalvero.rentparking.model;

public class SetUserInfoRequestBean extends LoginRequestBean{

}
