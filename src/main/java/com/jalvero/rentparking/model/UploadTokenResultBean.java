/*
 * Server result carrying a single uploadToken string.
 */
package com.jalvero.rentparking.model;

public class UploadTokenResultBean extends BaseResult{

    public String uploadToken;

}
