// Stand-in for the Baidu location SDK's fix (not served): position, accuracy, coordinate type and
// the kind of fix or of failure.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** No usable fix: no provider has a position. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;

    BDLocation(int locType, double latitude, double longitude, float radius, String coorType) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }
}
