/*
 * Base for activities that show a Baidu MapView. When the view attaches to the window, the map is
 * first centred on the state cached in PrefsStore, and then a fix is requested from
 * LocationHelper. On success the location dot is placed and onLocationSuccess runs. On failure the
 * code falls back to the cached state through onCacheLocation, or else geocodes the selected city
 * and calls onCityCenterSuccess. Subclasses must assign mapView before onResume, because the
 * lifecycle methods call it without a null check.
 */
package com.jalvero.rentparking.activity;

import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.jalvero.rentparking.helper.LocationHelper;
import com.jalvero.rentparking.helper.PrefsStore;
import com.jalvero.rentparking.helper.CitySelector;
import com.jalvero.rentparking.model.BdMapStateBean;

public class BaseMapActivity extends BaseActivity {
    protected MapView mapView;
    /**
     * Set to true on attach and never reset in this class.
     */
    protected boolean located = false;

    protected void openLocation() {
        Log.d("map", "openLocation");
        BaiduMap map = mapView.getMap();
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setMyLocationEnabled(true);
        // Shows the location layer with no mode and no custom marker, with direction turned off.
        map.setMyLocationConfiguration(new MyLocationConfiguration(null, false, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed to LocationHelper, whatever its request code.
        LocationHelper.getInstance().handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Empty hook that runs after the location dot is placed; subclasses override it.
     */
    protected void onLocationSuccess(float accuracy, LatLng latLng) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("map", "onAttachedToWindow " + getClass().getSimpleName());
        located = true;
        // onAttachedToWindow already runs on the UI thread, so runOnUiThread runs this Runnable at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the immediate centring and the failure fallback use the same cached
                // snapshot, which may be null.
                final BdMapStateBean cacheState = getCacheLocate();
                if (cacheState != null) {
                    Log.d("map", "Set state by cache locate.");
                    setMapCenter(new LatLng(cacheState.latitude, cacheState.longitude), cacheState.zoom);
                }
                LocationHelper.getInstance().requestLocation(BaseMapActivity.this, new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocateFailed(int errorCode, String s) {
                        Log.e("map", "Location onError errorCode=" + errorCode + " mes=" + s);
                        // The map was already centred on this cache above, so only the subclass
                        // hook is told.
                        if (cacheState != null) {
                            onCacheLocation(new LatLng(cacheState.latitude, cacheState.longitude), cacheState.zoom);
                        } else {
                            Log.d("map", "getCityCenter");
                            // With no cache, the selected region's name is geocoded. The result
                            // goes only to onCityCenterSuccess, and this class does not move the
                            // map.
                            String city = CitySelector.getSelectedRegion().name;
                            LocationHelper.locateByAddress(BaseMapActivity.this, city, new LocationHelper.LatLngCallback() {
                                @Override
                                public void onLatLng(LatLng latLng) {
                                    Log.d("map", "getCityCenter onSuccess");
                                    onCityCenterSuccess(latLng);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLocated(float radius, LatLng latLng) {
                        Log.i("map", "Location onSuccess");
                        MyLocationData myLocation = new MyLocationData.Builder()
                                .accuracy(radius)
                                .latitude(latLng.latitude)
                                .longitude(latLng.longitude)
                                .build();
                        // This only updates the location dot; it does not recentre the map.
                        mapView.getMap().setMyLocationData(myLocation);
                        onLocationSuccess(radius, latLng);
                    }
                });
            }
        });
    }

    protected void onCityCenterSuccess(LatLng latLng) {
        Log.i("map", "Get city center onSuccess");
    }

    protected void onCacheLocation(LatLng latLng, float zoom) {
        Log.i("map", "No location but cache.");
    }

    /**
     * Does nothing when mapView is null. The centre and the zoom are applied as two separate
     * status updates, centre first; for example, a cached zoom of 15 is applied after moving to
     * the cached point.
     */
    protected void setMapCenter(LatLng latLng, float zoom) {
        if (mapView == null) {
            return;
        }
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(latLng);
        BaiduMap map = mapView.getMap();
        map.setMapStatus(center);
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
        Log.d("map", "setMapCenter zoom:" + zoom);
    }

    protected void saveCacheLocate(BdMapStateBean bean) {
        if (bean == null) {
            return;
        }
        Log.d("map", "setCacheLocate");
        // Written under the same key that getCacheLocate reads; a null bean is ignored.
        PrefsStore.put("cache_map_state", bean);
    }

    protected BdMapStateBean getCacheLocate() {
        // Any failure while reading the cache is printed and treated as no cache, returning null.
        try {
            Log.d("map", "getCacheLocate");
            return PrefsStore.getObject("cache_map_state", BdMapStateBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the lifecycle is required by MapView; it throws if a subclass never set
        // mapView.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
