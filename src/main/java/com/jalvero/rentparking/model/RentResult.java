/*
 * Server result carrying one full RentBean alongside BaseResult fields.
 */
package com.jalvero.rentparking.model;

public class RentResult extends BaseResult{

    public RentBean rent; //该房源信息

}
