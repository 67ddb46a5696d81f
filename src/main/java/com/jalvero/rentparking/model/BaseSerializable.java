/*
 * Serializable base whose toString renders the object as fastjson JSON.
 */
package com.jalvero.rentparking.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class BaseSerializable implements Serializable {
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
