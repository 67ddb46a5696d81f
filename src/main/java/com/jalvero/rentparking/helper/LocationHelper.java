/*
 * Gets the device position through the Baidu location SDK and offers two network lookups against
 * Baidu map web APIs. One shared instance keeps the location client, the pending LocationCallback
 * and a permission retry count. requestLocation stores the callback, asks for location permissions
 * on Android 6 and later, and starts a one-shot fix. The Activity must forward its permission
 * result to handlePermissionResult so the request can continue. The listener stops the client
 * after a fix and clears the callback, so each request is answered at most once. locateByAddress
 * geocodes a city name to coordinates, and locateByIp maps the device's IP address to a city in
 * the local region table.
 */
package com.jalvero.rentparking.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.model.BdCityAddressBean;
import com.jalvero.rentparking.model.BdCityLocationBean;
import com.jalvero.rentparking.model.RegionBean;
import com.jalvero.rentparking.model.RegionBeanEx;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    private volatile static LocationHelper instance = null;
    private LocationClient locationClient;
    /**
     * Only one pending request is held, so a new requestLocation call replaces the callback of an
     * earlier unanswered one.
     */
    private LocationCallback callback;
    /**
     * Counts permission requests that did not lead straight to a fix. It is reset only when a
     * grant arrives through handlePermissionResult.
     */
    private int permissionRetries=0;
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            float radius = location.getRadius();
            String coorType = location.getCoorType();
            int code = location.getLocType();
            Log.i("map", "onReceiveLocation code: " + code);

            // Stopping on the first result keeps the request one-shot even if the client would
            // report again.
            if (locationClient != null) {
                locationClient.stop();
            }

            if (callback == null) {
                return;
            }

            // Only GPS and network fixes count as a position. Any other location type code is
            // passed to onLocateFailed.
            if ((code == BDLocation.TypeGpsLocation) || (code == BDLocation.TypeNetWorkLocation)) {
                callback.onLocated(radius, new LatLng(latitude, longitude));
            } else {
                callback.onLocateFailed(code, "error");
            }

            // Clearing the callback makes later fixes and permission results be ignored until the
            // next requestLocation.
            callback = null;
        }

    };

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        synchronized (LocationHelper.class) {
            if (instance == null) {
                instance = new LocationHelper();
            }
        }
        return instance;
    }

    public void requestLocation(Activity activity, LocationCallback callback) {
        if (activity == null || callback==null) {
            return;
        }

        this.callback = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // After three requests without a grant, the user is only told to enable location in
            // system settings, and the stored callback is not called. Trace: the count goes 0→1,
            // 1→2 and 2→3 on three failed calls, and the fourth call shows the toast.
            if (permissionRetries>=3) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请在系统设置中打开应用定位权限", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            // When permissions are missing, checkPermissions has already requested them, and the
            // fix starts later from handlePermissionResult.
            if (checkPermissions(activity)) {
                startLocation();
            } else {
                permissionRetries++;
            }
        } else {
            startLocation();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkPermissions(Activity activity) {
        Log.i("map", "checkPermissions");
        List<String> permissions = new ArrayList<String>();

        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // Iterating a copy lets granted entries be removed from the original list without a
        // concurrent modification error.
        List<String> tmp = new ArrayList<String>();
        tmp.addAll(permissions);
        for (String permission : tmp) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                Log.i("map", "Have permission: " + permission);
                permissions.remove(permission);
            }
        }

        String[] permissArr = permissions.toArray(new String[0]);
        for (String permission : permissArr) {
            Log.i("map", "Need permission: " + permission);
        }

        if (permissArr.length > 0) {
            Log.i("map", "Need permission num: "+permissArr.length);
            activity.requestPermissions(permissArr, 100);

            return false;
        }

        Log.i("map", "Have all permission.");
        return true;
    }

    /**
     * Expects the values from Activity.onRequestPermissionsResult. Only the first grant result is
     * checked, so when both permissions were requested, granting coarse but denying fine still
     * starts location.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (requestCode != 100) {
            return;
        }

        Log.i("map", "onRequestPermissionsResult");
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // Without a pending callback there is nobody to report to, so no location is started.
        if (callback == null) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("map", "PERMISSION_GRANTED");
            permissionRetries = 0;
            startLocation();
        } else {
            Log.i("map", "PERMISSION_DENIED");
            callback.onLocateFailed(-1, "Request permission fail.");
            callback = null;
        }
    }

    /**
     * The client is created and configured once, then reused; later calls only start it again.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new LocationClient(App.getInstance());

            locationClient.registerLocationListener(locationListener);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置定位模式：高精度

            option.setCoorType("bd09ll");
            //设置返回经纬度坐标类型：百度经纬度坐标

            option.setScanSpan(0);
            //设置发起定位请求的间隔，单位ms，0为单次定位

            option.setOpenGps(true);
            //使用gps

            option.setLocationNotify(false);

            option.setIgnoreKillProcess(false);

            option.SetIgnoreCacheException(true);

            option.setWifiCacheTimeOut(5 * 60 * 1000);
            //WiFi缓存有效期：5分钟

            option.setEnableSimulateGps(false);

            locationClient.setLocOption(option);
        }

        locationClient.start();
    }

    /**
     * Silent on failure: an empty city name, a non-zero status, or a missing result or location
     * means onLatLng is never called.
     */
    public static void locateByAddress(Object tag, String cityName, LatLngCallback callback) {
        if (callback== null) {
            return;
        }
        if (TextUtils.isEmpty(cityName)) {
            return;
        }

        final String ak = "YOUR_BAIDU_AK";

        // The base URL comes from string resources. The city name is URL-encoded so spaces and
        // non-ASCII text survive the query.
        String url = App.getInstance().getString(R.string.map_api_url) + "geocoder/v2/?" +
                "output=json&ak="+ak+"&address="+Uri.encode(cityName);
        RentApi.get(tag, url, new ResultCallback<BdCityLocationBean>(BdCityLocationBean.class) {
            @Override
            public void onResult(BdCityLocationBean body) {
                if (body==null) {
                    return;
                }

                if (body.status!=0) {
                    return;
                }

                if (body.result==null) {
                    return;
                }

                if (body.result.location==null) {
                    return;
                }

                double lat = body.result.location.lat;
                double lng = body.result.location.lng;

                LatLng latLng = new LatLng(lat, lng);

                callback.onLatLng(latLng);
            }
        });
    }

    /**
     * Reports through IpLocateCallback. It calls onRegionFound with a matching city region, or
     * onLocateFailed on a network error, a non-zero status, missing address details, or no match
     * in the region table.
     */
    public static void locateByIp(Object tag, IpLocateCallback callback) {
        if (callback == null) {
            return;
        }

        final String ak = "YOUR_BAIDU_AK";

        String url = App.getInstance().getString(R.string.map_api_url) + "location/ip?coor=bd09ll&ak="+ak;

        RentApi.get(tag, url, new ResultCallback<BdCityAddressBean>(BdCityAddressBean.class) {
            @Override
            public void onError(Response response) {
                super.onError(response);

                callback.onLocateFailed();
            }

            @Override
            public void onResult(BdCityAddressBean response) {
                if (response==null) {
                    Log.i("map", "Locate by ip response is null.");
                    callback.onLocateFailed();
                    return;
                }

                if (response.status!=0) {
                    Log.i("map", "Locate by ip failed. status:"+response.status);
                    callback.onLocateFailed();
                    return;
                }

                if (response.content==null || response.content.address_detail==null) {
                    Log.i("map", "Locate by ip content is empty");
                    callback.onLocateFailed();
                    return;
                }

                final BdCityAddressBean.ContentBean.AddressDetailBean addressDetail = response.content.address_detail;
                // Both names are needed because matching goes province first, then city within
                // that province.
                if (TextUtils.isEmpty(addressDetail.province) || TextUtils.isEmpty(addressDetail.city)) {
                    Log.i("map", "Locate by ip address is empty");
                    callback.onLocateFailed();
                    return;
                }

                // The region table queries run as a task on TaskExecutor, and the callback is
                // invoked from that task.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The children of region 1 are treated as provinces.
                        List<RegionBeanEx> provinceList = new RegionBeanEx(1L).queryChilds();
                        if (provinceList==null) {
                            callback.onLocateFailed();
                            return;
                        }
                        RegionBeanEx provinceFound = null;
                        for (RegionBeanEx province : provinceList) {
                            // An entry matches when its name is contained in the returned text;
                            // for example, a name "Hubei" matches "Hubei Province". The first
                            // match in list order wins.
                            if (addressDetail.province.contains(province.name)) {
                                provinceFound = province;
                                break;
                            }
                        }
                        if (provinceFound==null) {
                            Log.i("map", "Can't find province");
                            callback.onLocateFailed();
                            return;
                        }

                        List<RegionBeanEx> cityList = provinceFound.queryChilds();
                        if (cityList==null) {
                            callback.onLocateFailed();
                            return;
                        }
                        RegionBeanEx cityFound = null;
                        for (RegionBeanEx city : cityList) {
                            // Cities are matched the same way, searching only the children of the
                            // found province.
                            if (addressDetail.city.contains(city.name)) {
                                cityFound = city;
                                break;
                            }
                        }
                        if (cityFound==null) {
                            Log.i("map", "Can't find city");
                            callback.onLocateFailed();
                            return;
                        }
                        Log.i("map", "Find city: "+cityFound.name);

                        callback.onRegionFound(cityFound);
                    }
                });
            }
        });
    }

    public interface LocationCallback {
        public void onLocated(float accuracy,LatLng latLng);
        public void onLocateFailed(int reason,String msg);
    }
    public interface IpLocateCallback {
        public void onRegionFound(RegionBean regionBean);
        public void onLocateFailed();
    }
    public interface LatLngCallback {
        public void onLatLng(LatLng latLng);
    }
}
