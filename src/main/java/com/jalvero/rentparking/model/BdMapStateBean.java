package com.jalvero.rentparking.model;

/**
 * Centre and zoom of a map, cached between visits.
 */
public class BdMapStateBean extends BaseSerializable {
    public double latitude;
    public double longitude;
    public float zoom;

    public BdMapStateBean() {
    }

    public BdMapStateBean(double latitude, double longitude, float zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }
}
