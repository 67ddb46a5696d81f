/*
 * Shows rentals as map markers around the visible area. When the base class reports a device fix,
 * a city center or a cached map state, the map is centered at zoom 16, 13 or the saved zoom and
 * rents are loaded for the radius in view. After that, every finished pan or zoom reloads for the
 * new center and caches the map state. Each request posts a loading indicator with a 200 ms delay
 * through handler and cancels it in onFinish, so quick replies do not flash it. Tapping a marker
 * opens the detail screen with the rent id stored in the marker.
 */
package com.jalvero.rentparking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.model.BdMapStateBean;
import com.jalvero.rentparking.model.RentListRequestBean;
import com.jalvero.rentparking.model.RentsResult;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.jalvero.rentparking.widgets.NavigationBar;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class MultipleMapActivity extends BaseMapActivity {

    /**
     * Reused for every request; loadNearbyRents overwrites its paging, radius, coordinate and
     * update-time fields before each send.
     */
    RentListRequestBean requestBean = new RentListRequestBean();

    NavigationBar navBar;
    /**
     * Message 100 shows the navigation bar's loading state and 200 hides it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                navBar.showLoading();
            } else if (msg.what == 200) {
                navBar.hideLoading();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_map);
        navBar = findViewById(R.id.nb_multiple);
        mapView = findViewById(R.id.mv_multiple_map);
        BaiduMap baiduMap = mapView.getMap();

        openLocation();

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.i("map", "onMarkerClick");
                // Only markers whose bundle holds a positive rent id open details. The click is
                // consumed either way, so the map's default marker handling does not run.
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    long rentId = bundle.getLong("rent_id", 0);
                    Log.i("map", "onMarkerClick rentId:" + rentId);
                    if (rentId > 0) {
                        Intent intent = new Intent(MultipleMapActivity.this, RentDetailActivity.class);
                        intent.putExtra("rent_detail_id", rentId);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(final MapStatus mapStatus) {
                // Movements are ignored until the inherited located flag is set, so positioning
                // the map before then does not start extra loads.
                if (!located) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map", "onMapStatusChangeFinish");
                        LatLngBounds bounds = mapStatus.bound;
                        LatLng coordinate = bounds.getCenter();
                        int radius = getRadiusMetre(mapView.getMap());
                        loadNearbyRents(0, radius, coordinate.latitude, coordinate.longitude);
                        BdMapStateBean bdMapStateBean = new BdMapStateBean(coordinate.latitude, coordinate.longitude, mapStatus.zoom);
                        saveCacheLocate(bdMapStateBean);
                    }
                });
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
        });
    }

    @Override
    protected void onLocationSuccess(float radius, LatLng coordinate) {
        Log.d("map", "onLocateSuccess");
        centerMap(coordinate, 16);
    }

    @Override
    protected void onCityCenterSuccess(LatLng coordinate) {
        Log.d("map", "onGetCityCenter");
        centerMap(coordinate, 13);
    }

    @Override
    protected void onCacheLocation(LatLng coordinate, float scale) {
        centerMap(coordinate, scale);
    }

    private void centerMap(LatLng coordinate, float scale) {
        setMapCenter(coordinate, scale);
        loadNearbyRents(0, getRadiusMetre(mapView.getMap()),
                coordinate.latitude, coordinate.longitude);
    }

    /**
     * Turns the distance from the center to the northeast corner in longitude degrees into metres.
     * For example, a center at 116.40 and a corner at 116.42 give 0.02 × 111320 ≈ 2226 m.
     */
    private int getRadiusMetre(BaiduMap bm) {
        LatLngBounds bounds = bm.getMapStatus().bound;
        LatLng coordinate = bounds.getCenter();
        LatLng northeast = bounds.northeast;
        double LL2MRate = 111320; //1度约等于111320米
        double difLongitude = Math.abs(coordinate.longitude - northeast.longitude);
        int radiusMetre = (int) (difLongitude * LL2MRate);
        Log.i("map", "radiusMetre:" + radiusMetre);
        return radiusMetre;
    }

    private void loadNearbyRents(int index, Integer radius, double latitude, double longitude) {
        // Clamps the radius: null or non-positive becomes 1000, and anything over 10000 becomes
        // 10000. A zoomed-out view measuring 25000 m therefore queries 10000 m.
        if (radius == null || radius <= 0) {
            radius = 1000;
        } else if (radius > 10000) {
            radius = 10000;
        }

        requestBean.pageIndex = index;
        requestBean.pageSize = 200;
        requestBean.radius = radius;
        requestBean.coordinate = longitude + "," + latitude;
        // 只请求最近更新过的出租信息
        requestBean.minUpdateTime = System.currentTimeMillis() - 889032704L;
        Log.d("map", "getRentList radius:" + radius);
        requestRents(requestBean);
    }

    private void requestRents(RentListRequestBean requestBean) {
        // The indicator appears only if the request is still running after 200 ms.
        handler.sendEmptyMessageDelayed(100, 200);
        RentApi.init(this);
        RentApi.getRentList(this, requestBean, false, new ResultCallback<RentsResult>(RentsResult.class) {
            @Override
            public void onResult(RentsResult result) {
                boolean success = result.isSuccess();
                Log.d("map", "getRentList isSuccess " + success);
                if (!success) {
                    return;
                }
                BaiduMap baiduMap = mapView.getMap();
                // Markers are cleared only on success, so a failed request keeps the previous
                // markers.
                baiduMap.clear();
                List<SimpleRentBean> rents = result.rents;
                if (rents != null && !rents.isEmpty()) {
                    Log.d("map", "rents size:" + rents.size());
                    // One icon is shared by all markers, and they are added in a single
                    // addOverlays call.
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_gcoding);
                    //构建MarkerOption，用于在地图上添加Marker
                    List<OverlayOptions> options = new ArrayList<>();
                    for (SimpleRentBean rent : rents) {
                        LatLng coordinate = new LatLng(rent.latitude, rent.longitude);
                        Bundle bundle = new Bundle();
                        bundle.putLong("rent_id", rent.id);
                        OverlayOptions option = new MarkerOptions()
                                .position(coordinate)
                                .icon(bitmap)
                                .extraInfo(bundle);
                        options.add(option);
                    }
                    //在地图上批量添加
                    baiduMap.addOverlays(options);
                }
            }

            @Override
            public void onError(Response<RentsResult> response) {
                super.onError(response);
                Log.e("map", "getRentList onError ");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The pending show message is removed and a hide is sent, so the indicator ends
                // hidden whether or not it appeared.
                handler.removeMessages(100);
                handler.sendEmptyMessage(200);
            }
        });
    }
}
