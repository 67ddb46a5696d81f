/*
 * Server result carrying the server's current time as a long.
 */
package com.jalvero.rentparking.model;

public class ServerTimeResultBean extends BaseResult{

    public long time; //服务器当前时间

}
