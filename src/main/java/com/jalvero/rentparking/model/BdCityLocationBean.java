/*
 * Response shape holding a status, plus a result with a longitude/latitude pair and the precise,
 * confidence, comprehension and level values as the JSON gives them.
 */
package com.jalvero.rentparking.model;

public class BdCityLocationBean extends BaseResult {
    public ResultBean result;
    public int status;

    public static class ResultBean {
        public LocationBean location;
        public int precise;
        public int confidence;
        public int comprehension;
        public String level;

        public static class LocationBean {
            public double lng;
            public double lat;
        }
    }
}
