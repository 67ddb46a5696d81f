/*
 * Server result carrying a list of summary rent entries.
 */
package com.jalvero.rentparking.model;

import java.util.List;

public class RentsResult extends BaseResult{

    public List<SimpleRentBean> rents; //房源信息列表

}
