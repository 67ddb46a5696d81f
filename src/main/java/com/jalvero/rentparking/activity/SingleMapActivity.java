/*
 * Shows one point on a map with a marker and hands navigation to an external map app. The point
 * arrives as latitude and longitude extras, and the activity closes at once when either is
 * missing. The navigation button tries the Baidu Map app with the coordinates as given, then the
 * Amap app with converted coordinates, and shows a toast if neither can take the request. The map
 * view, centering and location display come from BaseMapActivity.
 */
package com.jalvero.rentparking.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.model.BdMapStateBean;

public class SingleMapActivity extends BaseMapActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_map);

        // -200 lies outside any real latitude or longitude, so it marks a missing extra, and any
        // value at or below it closes the screen.
        final double lat = getIntent().getDoubleExtra("baidu_map_lat", -200d);
        final double lng = getIntent().getDoubleExtra("baidu_map_lng", -200d);
        if (lat <= -200d || lng <= -200d) {
            Log.i("map", "Point error, finish SingleMapActivity.");
            finish();
            return;
        }
        // mapView must be assigned before showMarker, which reads its map.
        mapView = findViewById(R.id.mv_single_map);

        findViewById(R.id.iv_single_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Baidu is tried first because the coordinates are already in its bd09ll form.
                // Amap is tried only when Baidu cannot handle the request, and it needs converted
                // coordinates.
                boolean ok;
                ok = tryBaiduMap(lat, lng);
                if (ok) {
                    return;
                }
                ok = tryAmap(lat, lng);
                if (ok) {
                    return;
                }
                Log.e("map", "Open navigation failed.");
                Toast.makeText(SingleMapActivity.this, "打开地图失败", Toast.LENGTH_SHORT).show();
            }
        });

        showMarker(lat, lng);
        openLocation();
    }

    private boolean tryBaiduMap(double lat, double lng) {
        try {
            // 尝试百度地图APP
            Log.d("map", "Try open baidu map");
            String title = getIntent().getStringExtra("map_title");
            String content = getIntent().getStringExtra("map_location");
            // 构建Intent跳转到百度地图客户端，坐标类型为bd09ll
            Intent intent = new Intent();
            // The location is sent as "lat,lng", and coord_type tells the app which coordinate
            // system those numbers use.
            intent.setData(Uri.parse("baidumap://map/marker").buildUpon()
                    .appendQueryParameter("location", lat + "," + lng)
                    .appendQueryParameter("title", content)
                    .appendQueryParameter("content", title)
                    .appendQueryParameter("traffic", "off")
                    .appendQueryParameter("src", getPackageName())
                    .appendQueryParameter("coord_type", "bd09ll").build());
            // A null resolve result means no installed app takes this URI, so the method returns
            // false rather than calling startActivity. Any exception also counts as failure.
            ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean tryAmap(double lat, double lng) {
        try {
            // 尝试高德地图APP
            Log.d("map", "Try open amap");
            String content = getIntent().getStringExtra("map_location");
            // The converted pair is [longitude, latitude], so index 1 feeds lat and index 0 feeds
            // lon.
            double[] amapPoint = convertToAmapCoords(lat, lng);

            Uri uri = Uri.parse("androidamap://navi").buildUpon()
                    .appendQueryParameter("sourceApplication", "车位出租")
                    .appendQueryParameter("poiname", content)
                    .appendQueryParameter("lat", String.valueOf(amapPoint[1]))
                    .appendQueryParameter("lon", String.valueOf(amapPoint[0]))
                    .appendQueryParameter("dev", "0")
                    .appendQueryParameter("style", "0").build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Fixing the package makes resolveActivity succeed only when that app is installed.
            intent.setPackage("com.autonavi.minimap");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scales x and y inside the small sine and cosine corrections in convertToAmapCoords.
     */
    private static double X_PI = 52.35987755982988d;

    // 百度坐标(bd09ll)转换为高德坐标，返回 [经度, 纬度]
    private static double[] convertToAmapCoords(double lat, double lng) {
        // Subtracts fixed offsets, converts to polar form, nudges the radius by at most 2e-5 and
        // the angle by at most 3e-6, and converts back. For lat 39.915 and lng 116.404, x =
        // 116.3975 and y = 39.909, so the result is very close to that pair.
        double[] result = new double[2];

        double x = lng - 0.0065d;
        double y = lat - 0.006d;
        double radius = Math.sqrt((x * x) + (y * y)) - (Math.sin(y * X_PI) * 2.0E-5d);
        double angle = Math.atan2(y, x) - (Math.cos(x * X_PI) * 3.0E-6d);

        result[0] = Math.cos(angle) * radius;
        result[1] = radius * Math.sin(angle);
        return result;
    }

    private void showMarker(double lat, double lng) {
        // Adds one marker at the given point and centers the map there at zoom 16.
        BaiduMap mBaiduMap = mapView.getMap();
        LatLng baiduPoint = new LatLng(lat, lng);
        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_gcoding);
        OverlayOptions option = new MarkerOptions().position(baiduPoint).icon(icon);
        mBaiduMap.addOverlay(option);
        setMapCenter(baiduPoint, 16f);
    }

    /**
     * Gives the base class no cached map state for this screen.
     */
    @Override
    protected BdMapStateBean getCacheLocate() {
        return null;
    }
}
