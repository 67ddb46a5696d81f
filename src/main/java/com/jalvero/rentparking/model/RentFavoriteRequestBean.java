package com.jalvero.rentparking.model;

/// 出租信息列表 --> 收藏
public class RentFavoriteRequestBean extends RentHistoryRequestBean {
}
