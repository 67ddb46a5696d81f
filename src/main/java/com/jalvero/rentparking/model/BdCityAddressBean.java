/*
 * Response shape parsed from JSON. It holds a point with string x/y coordinates, an address string
 * with its province-to-street breakdown, and a status code.
 */
package com.jalvero.rentparking.model;

public class BdCityAddressBean extends BaseResult {
    public ContentBean content;
    /**
     * Separate from the inherited errorCode; isSuccess() does not read it.
     */
    public int status;
    public String address;

    public static class ContentBean {
        public PointBean point;
        public AddressDetailBean address_detail;
        public String address;

        public static class PointBean {
            public String x;
            public String y;
        }

        public static class AddressDetailBean {
            public String province;
            public String city;
            public int city_code;
            public String district;
            public String street;
            public String street_number;
        }
    }
}
