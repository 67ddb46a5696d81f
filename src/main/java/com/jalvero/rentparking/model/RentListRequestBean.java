/*
 * Request parameters for a paged rent listing, adding city, region, price range, type, keyword and
 * a coordinate-plus-radius filter to the paging fields of PageRequestBean.
 */
package com.jalvero.rentparking.model;

public class RentListRequestBean extends PageRequestBean{

    public Long city_id; //城市id
    public Long region_id; //区域id
    public Integer maxprice; //最高租金
    public Integer minprice; //最低租金
    public Integer type; // 类型
    public More more; //更多
    public Long minUpdateTime; //最小更新时间
    public String keyword; //关键词
    public String coordinate;
    public Integer radius;

    public RentListRequestBean() {

    }

    public RentListRequestBean(int page, int count) {
        super(page, count);
    }

    public static class More extends BaseSerializable {

    }

}
