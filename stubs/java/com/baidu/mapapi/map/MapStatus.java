// Stand-in for the Baidu map SDK's map status (not served): centre, zoom and the visible bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;

    /**
     * Bounds of a width x height pixel view centred on target, in the Web Mercator tiling: the
     * world is 256 * 2^zoom pixels wide, so a pixel spans 360 / (256 * 2^zoom) degrees of
     * longitude, and latitude follows the Mercator projection.
     */
    MapStatus(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        double world = 256 * Math.pow(2, zoom);
        double x = (target.longitude + 180) / 360 * world;
        double lat = Math.toRadians(target.latitude);
        double y = (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * world;
        bound = new LatLngBounds(point(x + width / 2.0, y - height / 2.0, world),
                point(x - width / 2.0, y + height / 2.0, world));
    }

    private static LatLng point(double x, double y, double world) {
        double lat = 2 * Math.atan(Math.exp((0.5 - y / world) * 2 * Math.PI)) - Math.PI / 2;
        return new LatLng(Math.toDegrees(lat), x / world * 360 - 180);
    }
}
