/*
 * Verification request extended with the code the user entered.
 */
package com.jalvero.rentparking.model;

public class SubmitVerificationRequestBean extends GetVerificationRequestBean {

    public String code; //验证码

}
