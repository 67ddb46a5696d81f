/*
 * Request body naming a parent region id and a level.
 */
package com.jalvero.rentparking.model;

/// 查询某个id下的区域信息
public class RegionListRequestBean extends BaseRequest {
    public int level;
    public long parentId;
}
