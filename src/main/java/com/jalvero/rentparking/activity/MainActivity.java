/*
 * Shows the home list of rental listings and lets the user narrow it by keyword, city, region,
 * distance and price. Each filter change writes into the shared requestBean and reloads page 0
 * through loadRents, which reads the selected city from CitySelector, sends the request through
 * RentApi, and feeds the results into RentListView before updating the empty hint. On the first
 * page-0 load with no saved city, that load is skipped and locateByIp runs instead; its result
 * goes through changeCity, which resets the filters and then loads. The drawer menu presenter is
 * created lazily, and login, logout, activity results and teardown are forwarded to it once it
 * exists.
 */
package com.jalvero.rentparking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.bigkoo.pickerview.OptionsPickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.presenter.HomeMenuPresenter;
import com.jalvero.rentparking.helper.CitySelector;
import com.jalvero.rentparking.helper.LocationHelper;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.model.DistanceData;
import com.jalvero.rentparking.model.LocationsResultBean;
import com.jalvero.rentparking.model.LoginEvent;
import com.jalvero.rentparking.model.LogoutEvent;
import com.jalvero.rentparking.model.PriceRangeData;
import com.jalvero.rentparking.model.PublishedChangedEvent;
import com.jalvero.rentparking.model.RegionBean;
import com.jalvero.rentparking.model.RegionBeanEx;
import com.jalvero.rentparking.model.RentListRequestBean;
import com.jalvero.rentparking.model.RentsResult;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.jalvero.rentparking.widgets.RegionPickerBuilder;
import com.jalvero.rentparking.widgets.RentListView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 * 搜索(关键词)
 * 选择筛选条件(区域、距离、价格)
 * 以列表形式展示信息
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /* 抽屉菜单 */
    DrawerLayout drawerLayout;
    /* 搜索输入框 */
    EditText searchInput;
    /* 城市切换 */
    TextView cityText;
    /* 区域选择 */
    TextView regionText;
    /* 距离选择 */
    TextView distanceText;
    /* 价格选择 */
    TextView priceText;
    /* 出租列表 */
    RentListView rentList;
    /* 空数据提示 */
    View emptyHint;

    /**
     * Holds the filter state sent with every list request. resetFilters replaces it with a new
     * instance, so callbacks read the field each time instead of keeping their own reference.
     */
    RentListRequestBean requestBean = new RentListRequestBean();

    /**
     * Starting region handed to the city picker; it is created once with id 1 and this class never
     * changes it.
     */
    RegionBeanEx currentRegion = new RegionBeanEx(1L);
    /**
     * Null until inflateMenu first runs, which is why every use outside inflateMenu checks for
     * null.
     */
    HomeMenuPresenter menu;

    /**
     * 是否第一次请求数据，
     * 如果是第一次请求数据且用户未选择过城市，先通过ip获取城市，
     * 根据结果更新城市后再进行获取数据的操作
     */
    boolean firstRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("MainActivity", "onCreate");

        EventBus.getDefault().register(this);
        initViews();

        // The name is read without a null check, so getSelectedRegion must return a region at this
        // point.
        RegionBean currentCity = CitySelector.getSelectedRegion();
        Log.d("MainActivity", "onCreate currentCity:" + currentCity.name);

        cityText.setText(currentCity.name);
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.dl_main);
        SimpleDraweeView avatar = findViewById(R.id.sdv_main_navigation_avatar);
        avatar.setOnClickListener(this);

        emptyHint = findViewById(R.id.iv_main_rent_hint);

        rentList = findViewById(R.id.rlv_main_rent_list);
        // RentListView calls loadPage with a page index and a cache flag. On the first page-0
        // call, firstRequest is cleared before anything else, so the IP lookup is tried at most
        // once per activity instance. When no city was saved, this load is dropped. The list is
        // then filled by the page-0 load that changeCity starts once a city is known.
        rentList.setGetDataListener(new RentListView.OnGetDataListener() {
            @Override
            public void loadPage(final int index, boolean cache) {
                Log.d("MainActivity", "onGetData index:" + index + " cache:" + cache);
                if (firstRequest && index == 0) {
                    Log.d("MainActivity", "onGetData is first request?");
                    firstRequest = false;
                    if (CitySelector.loadSavedRegion() == null) {
                        Log.d("MainActivity", "User have not select city.");
                        locateByIp();
                        return;
                    }
                }

                Log.d("MainActivity", "onGetData isn't first request.");
                loadRents(index, cache);
            }

            @Override
            public void onCountChanged(int size) {
            }
        });

        findViewById(R.id.ll_main_city_picker).setOnClickListener(this);

        cityText = findViewById(R.id.tv_main_city);

        searchInput = findViewById(R.id.et_main_input);
        // Only the keyboard's search action runs a search. Returning true consumes it, and any
        // other action returns false so the default handling stays.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BaseActivity.hideKeyboard(MainActivity.this, v);
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Emptying the field, or leaving only spaces, re-runs the search with an empty
            // keyword, so the list returns to unfiltered results without pressing search.
            // Non-empty edits do not search until the search action.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (text.isEmpty()) {
                    BaseActivity.hideKeyboard(MainActivity.this, searchInput);
                    search("");
                }
            }
        });

        findViewById(R.id.ll_main_rent_select_region).setOnClickListener(this);
        findViewById(R.id.ll_main_rent_select_distance).setOnClickListener(this);
        findViewById(R.id.ll_main_rent_select_price).setOnClickListener(this);

        regionText = findViewById(R.id.tv_main_rent_select_region);
        distanceText = findViewById(R.id.tv_main_rent_select_distance);
        priceText = findViewById(R.id.tv_main_rent_select_price);

        findViewById(R.id.tv_navigation_bar_right_btn).setOnClickListener(this);

        // Any drawer state change, such as a swipe from the edge, builds the menu. The presenter
        // then exists even when the drawer is opened without tapping the avatar.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
                Log.i("MainActivity", "onDrawerStateChanged newState:" + newState);
                inflateMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

        });
    }

    /**
     * Builds the presenter on the first call from the vs_main_menu view and does nothing on later
     * calls.
     */
    private void inflateMenu() {
        if (menu == null) {
            menu = new HomeMenuPresenter();
            menu.init(findViewById(R.id.vs_main_menu));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the menu exists, release is called on it at every resume.
        if (menu != null) {
            menu.release();
        }
    }

    /**
     * 通过ip获取所在的城市
     */
    private void locateByIp() {
        Log.d("MainActivity", "Get city by ip");
        LocationHelper.locateByIp(this, new LocationHelper.IpLocateCallback() {
            @Override
            public void onRegionFound(final RegionBean region) {
                // region may be null here. It is passed on (CitySelector keeps the saved city), and
                // changeCity then only shows a toast and loads nothing.
                if (region != null) {
                    Log.d("MainActivity", "Get city by ip onSuccess city:" + region.name);
                }

                // changeCity updates views, so the stored selection and the city switch are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CitySelector.setSelectedRegion(region);
                        changeCity(region);
                    }
                });
            }

            @Override
            public void onLocateFailed() {
                Log.d("MainActivity", "Get city by ip onError");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, falls back to whatever city CitySelector currently holds. If
                        // that is null, changeCity only shows the toast.
                        changeCity(CitySelector.getSelectedRegion());
                    }
                });
            }
        });
    }

    /**
     * The keyword stays in requestBean, so later pages and filter changes keep it until
     * resetFilters replaces the bean. Empty keywords are not reported to analytics.
     */
    private void search(String key) {
        requestBean.keyword = key;
        rentList.clear();
        loadRentPage(0);

        if (!TextUtils.isEmpty(key)) {
            Map<String, String> stringMap = new HashMap<String, String>();
            stringMap.put("key", key);
            MobclickAgent.onEvent(this, "um_event_search", stringMap);
        }
    }

    private void loadRentPage(int pageIndex) {
        loadRents(pageIndex, false);
    }

    private void loadRents(final int index, boolean fromCache) {
        RentApi.init(this);
        // Uses 30 rows per page without a coordinate and 200 with one. For example, after picking
        // 500 m the coordinate is set, so pages hold 200 rows.
        int pageSize = TextUtils.isEmpty(requestBean.coordinate) ? 30 : 200;
        requestBean.pageIndex = index;
        requestBean.pageSize = pageSize;
        // The city id is read from CitySelector on every load. A city change therefore applies
        // even though resetFilters gives the bean no city.
        RegionBean currentCity = CitySelector.getSelectedRegion();
        requestBean.city_id = currentCity.getId();
        Log.d("MainActivity", "getRentList currentCity:" + currentCity.name + " pageIndex:" + index + " pageSize:"
                + pageSize + " cache:" + fromCache);
        RentApi.getRentList(this, requestBean, fromCache, new ResultCallback<RentsResult>(RentsResult.class) {
            @Override
            public void onResult(RentsResult result) {
                // A failed result stops the refresh indicator with false and leaves the rows
                // already shown.
                if (!result.isSuccess()) { //出错了
                    Log.d("MainActivity", "getRentList failed");
                    rentList.finishRefreshing(false);
                    updateEmptyHint();
                    return;
                }

                Log.d("MainActivity", "getRentList onSuccess");
                rentList.finishRefreshing(true);

                rentList.addRents(index, result.rents);

                updateEmptyHint();
            }

            @Override
            public void onError(Response<RentsResult> response) {
                super.onError(response);
                Log.d("MainActivity", "getRentList onError");
                rentList.finishRefreshing(false);
                updateEmptyHint();
            }

            // Cached data is always added as page 0, whatever index was requested, and the empty
            // hint is updated from it.
            @Override
            public void onCacheSuccess(Response<RentsResult> response) {
                super.onCacheSuccess(response);
                List<SimpleRentBean> rentBeans = response.body().rents;
                Log.d("MainActivity", "getRentList onCacheSuccess");
                rentList.addRents(0, rentBeans);
                updateEmptyHint();
            }
        });

    }

    private void updateEmptyHint() {
        // The hint shows when the list is null or empty and hides otherwise.
        List<SimpleRentBean> rents = rentList.getRents();
        if (rents == null || rents.isEmpty()) {
            emptyHint.setVisibility(View.VISIBLE);
            Log.d("MainActivity", "checkListEmpty: is empty.");
        } else {
            emptyHint.setVisibility(View.GONE);
            Log.d("MainActivity", "checkListEmpty: isn't empty.");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_main_navigation_avatar:
                // The menu is built before opening so the drawer has content on the first tap.
                inflateMenu();
                drawerLayout.openDrawer(Gravity.LEFT);
                break;

            case R.id.ll_main_city_picker:
                showCityPicker();
                MobclickAgent.onEvent(this, "um_event_pick_city");
                break;

            case R.id.ll_main_rent_select_region:
                showRegionPicker();
                MobclickAgent.onEvent(this, "um_event_pick_region");
                break;

            case R.id.ll_main_rent_select_distance:
                showDistancePicker();
                MobclickAgent.onEvent(this, "um_event_pick_distance");
                break;

            case R.id.ll_main_rent_select_price:
                showPricePicker();
                MobclickAgent.onEvent(this, "um_event_pick_price");
                break;

            case R.id.tv_navigation_bar_right_btn:
                startActivity(new Intent(this, MultipleMapActivity.class));
                break;
        }
    }

    /**
     * The new bean drops the keyword, region, radius, coordinate and price bounds set on the old
     * one, and the three filter labels return to their defaults.
     */
    private void resetFilters() {
        requestBean = new RentListRequestBean();
        regionText.setText("区域");
        distanceText.setText("距离");
        priceText.setText("价格");
    }

    private void showCityPicker() {
        RegionBean city = CitySelector.getSelectedRegion();
        RegionPickerBuilder builder = new RegionPickerBuilder();
        builder.show(this, currentRegion, city, new RegionPickerBuilder.OnRegionSelectedListener() {
            @Override
            public void onRegionSelected(RegionBeanEx city, RegionBeanEx cell) {
                Log.i("TAG", "" + city + cell);
                CitySelector.setSelectedRegion(cell);
                changeCity(cell);
            }
        });
    }

    /**
     * A null region only shows a toast and leaves the list and filters as they were. Otherwise it
     * reports the city, relabels it, clears the list, fetches and saves the city's region list,
     * resets the filters and loads page 0. loadRents does not wait for the region request.
     */
    private void changeCity(RegionBean region) {
        if (region == null) {
            Toast.makeText(this, "该城市暂无数据", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("city", region.name);
        MobclickAgent.onEvent(this, "um_event_on_city", stringMap);

        Log.d("MainActivity", "onCityChange city:" + region.name);
        cityText.setText(region.getName());
        rentList.clear();
        Log.d("MainActivity", "getLocations city id:" + region.id);
        RentApi.getRegionList(this, region.id, new ResultCallback<LocationsResultBean>(LocationsResultBean.class) {
            @Override
            public void onResult(LocationsResultBean result) {
                Log.d("MainActivity", "getLocations onSuccess");
                result.save();
            }
        });

        resetFilters();
        loadRentPage(0);
    }

    private void showRegionPicker() {
        RegionBean city = CitySelector.getSelectedRegion();
        final RegionBeanEx eventCity = new RegionBeanEx(city);
        RegionPickerBuilder builder = new RegionPickerBuilder();
        // Opens at the current city with an "unlimited" entry added and no preselected cell.
        builder.setShowUnlimited(true).show(this, eventCity, null, new RegionPickerBuilder.OnRegionSelectedListener() {
            @Override
            public void onRegionSelected(RegionBeanEx city, RegionBeanEx cell) {
                // An id of -1 marks the unlimited entry. Unlimited at the first level clears the
                // region filter. A null or unlimited cell filters by the first-level pick.
                // Otherwise the cell is used. For example, a district with cell "不限" filters by
                // the district's id.
                if (city.id == -1) {
                    city = null;
                } else if (cell == null || cell.id == -1) {

                } else {
                    city = cell;
                }

                String regionText = "区域(不限)";

                if (city != null) {
                    regionText = "区域(" + city.name + ")";
                }
                if (city != null) {
                    requestBean.region_id = city.id;
                } else {
                    requestBean.region_id = null;
                }

                loadRentPage(0);
                MainActivity.this.regionText.setText(regionText);

                if (city != null) {
                    Map<String, String> stringMap = new HashMap<String, String>();
                    stringMap.put("region", city.name);
                    MobclickAgent.onEvent(MainActivity.this, "um_event_on_region", stringMap);
                }
            }
        });
    }

    private void showDistancePicker() {
        if (isFinishing()) return;
        // The first entry has no distance and means unlimited; the others are radii in metres.
        final List<DistanceData> distances = new ArrayList<>();
        distances.add(new DistanceData(null));
        distances.add(new DistanceData(200));
        distances.add(new DistanceData(500));
        distances.add(new DistanceData(1000));
        distances.add(new DistanceData(2000));
        distances.add(new DistanceData(5000));
        distances.add(new DistanceData(10000));
        // Preselects the row whose distance equals the current radius, or row 0 if none does. For
        // example, a radius of 1000 selects index 3.
        int pvDefaultDistance = 0;
        Integer radius = requestBean.radius;
        if (radius != null) {
            for (int i = 0; i < distances.size(); i++) {
                if (radius.equals(distances.get(i).distance)) pvDefaultDistance = i;
            }
        }
        OptionsPickerView pvDistance = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                DistanceData choice = distances.get(options1);
                Integer distance = choice.distance;
                requestBean.radius = distance;
                rentList.setRadius(distance);

                String pickerText = choice.getPickerViewText();
                String str = "距离(" + pickerText + ")";
                distanceText.setText(str);

                Map<String, String> stringMap = new HashMap<String, String>();
                stringMap.put("distance", pickerText);
                MobclickAgent.onEvent(MainActivity.this, "um_event_on_distance", stringMap);

                // With no distance, the coordinate is cleared, so loadRents goes back to 30-row
                // pages. Otherwise the reload waits for a location fix. If the fix fails, only the
                // refresh indicator is stopped, and the radius stays in the bean without a
                // coordinate.
                if (distance == null) {
                    rentList.setMyCoordinate(null);
                    requestBean.coordinate = null;
                    loadRentPage(0);
                } else {
                    LocationHelper.getInstance().requestLocation(MainActivity.this, new LocationHelper.LocationCallback() {
                        @Override
                        public void onLocateFailed(int code, String msg) {
                            Log.i("map", "MainActivity Location onError errorCode=" + code + " mes=" + msg);
                            rentList.finishRefreshing(false);
                        }

                        @Override
                        public void onLocated(float radius, LatLng coordinate) {
                            Log.i("map", "MainActivity Location onSuccess");
                            rentList.setMyCoordinate(coordinate);
                            // Formatted as "longitude,latitude", for example "116.4,39.9".
                            requestBean.coordinate = coordinate.longitude + "," + coordinate.latitude;
                            loadRents(0, false);
                        }
                    });
                }
            }
        }).setSelectOptions(pvDefaultDistance, 0, 0).setSubmitText("确定").setCancelText("取消").build();
        try {
            pvDistance.setPicker(distances);
            pvDistance.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPricePicker() {
        if (isFinishing()) return;
        // A null bound means that side is open: row 1 is up to 200, and row 4 is 1000 and above.
        final List<PriceRangeData> prices = new ArrayList<>();
        try {
            prices.add(new PriceRangeData(null, null));
            prices.add(new PriceRangeData(null, 200));
            prices.add(new PriceRangeData(200, 500));
            prices.add(new PriceRangeData(500, 1000));
            prices.add(new PriceRangeData(1000, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OptionsPickerView pvPrice = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                PriceRangeData choice = prices.get(options1);
                if (choice == null) return;
                if (choice.minPrice != null || choice.maxPrice != null) {
                    requestBean.minprice = choice.minPrice;
                    requestBean.maxprice = choice.maxPrice;
                }

                String str;

                // Both bounds null clears the price filter. Otherwise both bounds are copied; for
                // example, row 2 sets min 200 and max 500.
                if (choice.minPrice == null && choice.maxPrice == null) {
                    str = "价格(不限)";
                    requestBean.minprice = null;
                    requestBean.maxprice = null;
                } else {
                    str = "价格(" + choice.getPickerViewText() + ")";
                    requestBean.minprice = choice.minPrice;
                    requestBean.maxprice = choice.maxPrice;
                }

                loadRentPage(0);
                priceText.setText(str);

                Map<String, String> stringMap = new HashMap<String, String>();
                stringMap.put("price", str);
                MobclickAgent.onEvent(MainActivity.this, "um_event_on_price", stringMap);
            }
        }).setSelectOptions(0, 0, 0).setSubmitText("确定").setCancelText("取消").build();
        try {
            pvPrice.setPicker(prices);
            pvPrice.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the user's answer to LocationHelper, which handles the permission requests made
        // for the distance filter.
        LocationHelper.getInstance().handlePermissionResult(requestCode, permissions, grantResults);
    }


    /**
     * 因为租售信息发布而收到发布状态变化的消息
     * 需要刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PublishedChangedEvent wrap) {
        rentList.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        rentList.refresh();
        if (menu != null) menu.showUserInfo(event.info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        // Logout refreshes the list and, if the menu exists, tells it to log out.
        rentList.refresh();
        if (menu != null) menu.logout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu gets activity results only after it has been built.
        if (menu != null) menu.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (menu != null) menu.unregisterWechat();
        // Unregistering here stops event delivery to a destroyed activity whose views would no
        // longer be valid.
        EventBus.getDefault().unregister(this);
    }
}
