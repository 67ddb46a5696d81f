/*
 * Request body naming a single listing by its id.
 */
package com.jalvero.rentparking.model;

/// 按ID请求出租信息
public class RentIdRequestBean extends BaseRequest {
    public long id;

    public RentIdRequestBean() {
    }

    public RentIdRequestBean(long id) {
        this.id = id;
    }
}
