/*
 * Result body adding one boolean flag, isPositive, to the error fields.
 */
package com.jalvero.rentparking.model;

public class PnResultBean extends BaseResult {
    public boolean isPositive; /// 是否是正向的
}
