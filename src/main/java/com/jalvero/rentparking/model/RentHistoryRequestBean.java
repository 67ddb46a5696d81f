package com.jalvero.rentparking.model;

/// 出租信息列表 --> 浏览历史
public class RentHistoryRequestBean extends BaseRequest {
    /// <summary>
    /// 当前页面码
    /// </summary>
    public int pageIndex;

    /// <summary>
    /// 页面大小
    /// </summary>
    public int pageSize;
}
