/*
 * Record pairing a user with a rent listing and an update time.
 */
package com.jalvero.rentparking.model;

public class FavoriteBean extends BaseSerializable {
    public long id;
    public long updatetime;
    public UserBean user;
    public RentBean rent;
}
