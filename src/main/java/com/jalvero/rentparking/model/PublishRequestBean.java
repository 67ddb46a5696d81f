/*
 * Request body describing a listing: region ids, location, contacts, area, price, pictures and
 * text. The Long ids may stay null, while unset ints default to 0.
 */
package com.jalvero.rentparking.model;

import java.util.List;

public class PublishRequestBean extends BaseRequest {
    public Long id;
    public String title;
    public int type;
    public Long city_id;
    public Long region_id;
    public String location;
    public String coordinate;
    public String contacts;
    public String phone;
    public int area;
    public int price;
    public String tentweek;
    public String renttime;
    public List<String> pics;
    public String picfiles;
    public String desc;
}
