/*
 * Lets the user pick a place by panning a Baidu map. Each time the map comes to rest, its center
 * is reverse-geocoded through the Baidu geocoder web API, and the navigation bar title shows the
 * place and the first POI name. The last point and its names are kept in fields, which the right
 * navigation button returns as pick_lat, pick_lng, pick_addr and pick_pois before finishing. The
 * first view uses the caller's original_lat/original_lng when both are given; otherwise it uses
 * the located position or the city center.
 */
package com.jalvero.rentparking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.model.BdMapStateBean;
import com.jalvero.rentparking.model.BdRegionBean;
import com.jalvero.rentparking.widgets.NavigationBar;

import java.util.List;

public class PickCoordinateActivity extends BaseMapActivity {

    NavigationBar navigationBar;

    String address;
    String poisName;
    /**
     * These are boxed, so null means no point has been geocoded yet, and in that case returnResult
     * sends nothing back.
     */
    Double latitude;
    Double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_coordinate);
        navigationBar = findViewById(R.id.nb_pick_coordiante);
        // setResult has to run before finish for the caller to receive the result.
        navigationBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                finish();
            }
        });
        mapView = findViewById(R.id.mv_pick_coordiante);
        openLocation();
        BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 地图状态改变开始时调用。
             *
             * @param status 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地图状态改变开始时调用。
             *
             * @param status 地图状态改变开始时的地图状态
             * @param reason 地图状态改变的原因
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {

            }

            /**
             * 地图状态变化中调用。
             */
            @Override
            public void onMapStatusChange(MapStatus status) {

            }

            /**
             * 地图状态改变结束时调用，按新的地图中心获取地址并缓存地图状态。
             *
             * @param status 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(final MapStatus status) {
                // Until the inherited located flag is set, finished map moves neither geocode nor
                // cache anything.
                if (!located) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map", "onMapStatusChangeFinish");
                        // The pick is the center of the visible bounds, and that same point with
                        // the zoom level is cached as the map state.
                        LatLng target = status.bound.getCenter();
                        reverseGeocode(target.latitude, target.longitude);
                        saveCacheLocate(new BdMapStateBean(target.latitude, target.longitude, status.zoom));
                    }
                });
            }
        };
        mapView.getMap().setOnMapStatusChangeListener(mapStatusChangeListener);
    }

    @Override
    protected void onLocationSuccess(float radius, LatLng latLng) {
        Log.d("map", "onLocateSuccess");
        // A device fix zooms in to 19, closer than the level 13 used for a city center.
        moveCamera(latLng, 19);
    }

    @Override
    protected void onCityCenterSuccess(LatLng latLng) {
        Log.d("map", "onGetCityCenter");
        moveCamera(latLng, 13);
    }

    private void moveCamera(LatLng latLng, float zoomLevel) {
        // A point passed in by the caller takes priority over the given position at either zoom
        // level.
        LatLng target = getOriginalPoint();
        if (target == null) {
            target = latLng;
        }
        setMapCenter(target, zoomLevel);
        final double lat = target.latitude;
        final double lng = target.longitude;
        // The starting point is geocoded here as well, so the title and fields are filled even if
        // the map is never panned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reverseGeocode(lat, lng);
            }
        });
    }

    /**
     * 获取传入的原始坐标，没有时返回null
     */
    private LatLng getOriginalPoint() {
        Intent intent = getIntent();
        // -200 lies outside every valid latitude and longitude, so it marks a missing extra. Both
        // extras must be present: original_lat 31.2 without original_lng leaves longitude at -200,
        // and the method returns null.
        double latitude = intent.getDoubleExtra("original_lat", -200);
        double longitude = intent.getDoubleExtra("original_lng", -200);
        if (latitude > -200 && longitude > -200) {
            Log.d("map", "Got extra point.");
            return new LatLng(latitude, longitude);
        }
        return null;
    }


    private void reverseGeocode(double lat, double lng) {
        // The new point is recorded and the old names are cleared before the request. While the
        // reply is pending, returnResult therefore never pairs this point with the previous
        // address.
        latitude = lat;
        longitude = lng;
        address = "";
        poisName = "";
        Log.d("map", "Get address by location.");
        RentApi.get(this, getString(R.string.map_api_url) + "geocoder/v2/?location=" + lat + "," + lng +
            "&output=json&pois=1&ak=YOUR_BAIDU_AK", new ResultCallback<BdRegionBean>(
        BdRegionBean.class) {
            @Override
            public void onResult(BdRegionBean data) {
                // A reply for a point the map has since left is dropped, so a late one can't
                // overwrite the address of the newer point.
                if (data == null || data.result == null || lat != latitude || lng != longitude) {
                    return;
                }
                // Prefers the street, then the district, then the full formatted address. With no
                // address component, the region is empty.
                String realRegion;
                if (data.result.addressComponent != null) {
                    if (!TextUtils.isEmpty(data.result.addressComponent.street)) {
                        realRegion = data.result.addressComponent.street;
                    } else if (!TextUtils.isEmpty(data.result.addressComponent.district)) {
                        realRegion = data.result.addressComponent.district;
                    } else {
                        realRegion = data.result.formatted_address;
                    }
                }else{
                    realRegion = "";
                }
                List<BdRegionBean.ResultBean.PoisBean> pois = data.result.pois;
                if (pois != null && !pois.isEmpty()) {
                    // Only the first POI is used, and only a non-empty name replaces the blank set
                    // when the request was made.
                    String poisName = pois.get(0).name;
                    if(!TextUtils.isEmpty(poisName)){
                        PickCoordinateActivity.this.poisName = poisName;
                    }
                }
                PickCoordinateActivity.this.address = realRegion;
                // The title joins region and POI name with no separator: street "Renmin Rd" and
                // POI "Plaza" give "Renmin RdPlaza". Without a POI, the title is the region alone.
                navigationBar.setTitleText(realRegion+PickCoordinateActivity.this.poisName);
            }
        });
    }

    private void returnResult() {
        // With no geocoded point, nothing is set, so the caller gets the activity's default
        // canceled result.
        if (latitude == null || longitude == null) {
            Log.d("map", "Did not select location");
            return;
        }
        Intent newIntent = new Intent();
        // The address and POI extras are added only when non-empty, while both coordinates are
        // always sent.
        if (!TextUtils.isEmpty(address)) {
            Log.d("map", "setPostionResult selectedAddress:" + address);
            newIntent.putExtra("pick_addr", address);
        }
        if(!TextUtils.isEmpty(poisName)){
            Log.d("map", "setPostionResult selectedPoisName:" + poisName);
            newIntent.putExtra("pick_pois", poisName);
        }
        newIntent.putExtra("pick_lat", latitude);
        newIntent.putExtra("pick_lng", longitude);
        setResult(Activity.RESULT_OK);
        setIntent(newIntent);
        // This last call sends newIntent with its extras back to the caller.
        setResult(Activity.RESULT_OK, newIntent);
    }
}
