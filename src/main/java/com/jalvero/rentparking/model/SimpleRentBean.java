/*
 * Summary rent listing mapped by fastjson, with fields for location, prices, area and times.
 * getRegion loads its region from the local database and caches it, and getImg turns the stored
 * image value into a loadable URI. Equality rests on id alone, so lists can skip entries already
 * present.
 */
package com.jalvero.rentparking.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.app.App;

public class SimpleRentBean extends BaseSerializable {

    /**
     * 租赁信息
     */
    public Long id; //租赁信息id
    public String title; //租赁信息标题
    public Long region_id; //区域id
    public String location = ""; //地址
    public Long city_id; //城市id
    public String coordinate; //坐标
    public String areaunit; //面积单位
    public String unit1; //单价1的单位
    public String unit2; //单价2的单位
    public int price1; //单价1
    public int price2; //单价2
    public long createtime; //创建时间
    public float area; //面积
    public int type;//类型
    public Long entinfo; //企业信息id
    public String url; //租赁信息网址
    public int state; //状态
    public long updatetime; //更新时间
    public String renttime; //出租时间
    public String tentweek;
    public String img;
    public String geoHash;
    public double latitude;
    public double longitude;

    /**
     * Filled on the client by RentListView's distance filter, not by the server, and marked
     * transient.
     */
    public transient int distance;
    transient RegionBean region;

    @JSONField(serialize = false)
    public RegionBean getRegion() {
        // Once a region is found it is reused, but a failed or empty lookup leaves region null, so
        // the next call queries again.
        if (region != null) return region;

        try {
            RegionBean regionBeanTemp = App.getInstance().getDaoSession().getRegionBeanDao().queryBuilder().where(RegionBeanDao.Properties.Id.eq(region_id)).unique();
            if (regionBeanTemp != null) {
                // The row matched by region_id is decoded before it is cached; any query error is
                // printed and null is returned.
                region = regionBeanTemp.decode();
                return region;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JSONField(serialize = false)
    public String getImg() {
        // An empty value or a lazy-load placeholder containing "lazy_pic." falls back to the URI
        // of the bundled default image resource.
        if (TextUtils.isEmpty(img) || img.contains("lazy_pic.")) {
            return "res:///" + R.mipmap.ic_rent_default;
        }

        // A relative path gets a fixed image host prefixed, so "p/1.jpg" becomes that host
        // followed by "p/1.jpg".
        if (!img.startsWith("http")) {
            return "http://images.example/" + img;
        }

        return img;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof SimpleRentBean) {
            SimpleRentBean simpleRentBean = (SimpleRentBean) o;
            // Two entries match when both ids are null or the ids are equal, which is what
            // RentListView's contains() check relies on when merging pages.
            return id == null ? simpleRentBean.id == null : id.equals(simpleRentBean.id);
        }
        return super.equals(o);
    }
}
