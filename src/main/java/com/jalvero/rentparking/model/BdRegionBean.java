/*
 * Response shape for a location query. A result carries the coordinates, a formatted address and
 * its components from country down to street number. It also carries a list of nearby points, each
 * with its own point and an optional parent point. Field names, including the snake_case ones,
 * mirror the JSON keys, so fastjson fills the public fields directly by name.
 */
package com.jalvero.rentparking.model;

import java.util.List;

public class BdRegionBean extends BaseResult {
    public ResultBean result;
    /**
     * Separate from the inherited errorCode, so isSuccess() says nothing about this value.
     */
    public int status;

    public static class ResultBean {
        public LocationBean location;
        public String formatted_address;
        public String business;
        public AddressComponentBean addressComponent;
        public String sematic_description;
        public int cityCode;
        public List<PoisBean> pois;

        public static class LocationBean {
            public double lat;
            public double lng;
        }

        public static class AddressComponentBean {
            public String adcode;
            public String country;
            public String direction;
            public int country_code;
            public String district;
            public int city_level;
            public String country_code_iso;
            public String country_code_iso2;
            public String province;
            public String city;
            public String town;
            /**
             * Distance and direction arrive as strings here, not numbers.
             */
            public String distance;
            public String street;
            public String street_number;
        }

        public static class PoisBean {
            public String addr;
            public String cp;
            public String poiType;
            public String direction;
            public String distance;
            public String name;
            public String tel;
            public String uid;
            public String tag;
            public String zip;
            public PointBean point;
            public ParentPoiBean parent_poi;

            public static class PointBean {
                public double x;
                public double y;
            }

            public static class ParentPoiBean {
                public String name;
                public PointBeanX point;
                public String direction;
                public String distance;
                public String tag;
                public String addr;
                public String uid;

                /**
                 * Same x/y doubles as PointBean, but a distinct class; the parent point is typed
                 * with it.
                 */
                public static class PointBeanX {
                    public double x;
                    public double y;
                }
            }
        }
    }
}
