/*
 * Shows one parking rental listing and lets the user favorite it, open it for editing, call the
 * contact, browse its photos full-screen and open its spot on a map. onCreate looks up the views
 * and then loadRent takes the listing from the intent, either as full JSON that is drawn at once
 * or as a bare id, and asks RentApi for fresh detail. Cached and network replies both redraw
 * through showRent. The field rent holds the listing last drawn and is read by every click
 * handler. A publish check runs first, and only a negative answer leads to the favorite lookup.
 * The activity joins EventBus only after the user opens PublishActivity, so a
 * PublishedChangedEvent reloads the listing, and it leaves EventBus in onDestroy.
 */
package com.jalvero.rentparking.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.photoview.PhotoX;
import com.facebook.fresco.helper.photoview.entity.PhotoInfo;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.listener.StringCallback;
import com.jalvero.rentparking.adapter.DetailRollPagerViewAdapter;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.FavoriteChangedEvent;
import com.jalvero.rentparking.model.PnResultBean;
import com.jalvero.rentparking.model.PublishedChangedEvent;
import com.jalvero.rentparking.model.RentBean;
import com.jalvero.rentparking.model.RentResult;
import com.jalvero.rentparking.widgets.NavigationBar;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.OnItemClickListener;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RentDetailActivity extends BaseActivity {

    /**
     * Holds the favorite icon, the loading indicator and the right-hand action that opens
     * PublishActivity.
     */
    NavigationBar navBar;
    ImageView navIcon;
    /**
     * Keeps the image URLs the pager shows, and the pager's item click reads them back to build
     * the photo browser list.
     */
    DetailRollPagerViewAdapter rollAdapter;

    TextView titleView;
    TextView dateView;
    TextView timeView;
    TextView publishTimeView;
    TextView visitCountView;
    TextView priceView;
    TextView specificTimeView;
    TextView areaView;
    TextView locationView;

    TextView simpleRegionView;
    TextView regionView;
    View descSection;
    TextView descView;

    TextView nameView;
    TextView phoneView;

    /**
     * Last known favorite state, set from server replies in applyFavoriteState and after a
     * confirmed add or delete in setFavorite; it decides whether a click on the icon adds or
     * removes.
     */
    boolean favorited;
    /**
     * Null until a listing is parsed from the intent or returned by the server, so each click
     * handler checks it before use.
     */
    RentBean rent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_detail);
        // initViews must run first because loadRent may call showRent at once, and showRent writes
        // into the views looked up here.
        initViews();
        loadRent();
    }

    private void initViews() {
        navBar = findViewById(R.id.nb_rent_detail);
        RollPagerView rollPagerView = findViewById(R.id.rpv_rent_detail);
        rollAdapter = new DetailRollPagerViewAdapter();
        rollPagerView.setAdapter(rollAdapter);
        titleView = findViewById(R.id.tv_rent_detail_title);
        dateView = findViewById(R.id.tv_rent_detail_date);
        timeView = findViewById(R.id.tv_rent_detail_time);
        publishTimeView = findViewById(R.id.tv_rent_detail_publish_time);
        visitCountView = findViewById(R.id.tv_rent_detail_visit_count);
        priceView = findViewById(R.id.tv_rent_detail_price);
        specificTimeView = findViewById(R.id.tv_rent_detail_specific_time);
        areaView = findViewById(R.id.tv_rent_detail_area);
        locationView = findViewById(R.id.tv_rent_detail_location);
        simpleRegionView = findViewById(R.id.tv_rent_detail_simple_region);
        regionView = findViewById(R.id.tv_rent_detail_region);
        descSection = findViewById(R.id.rl_rent_detail_desc_section);
        descView = findViewById(R.id.tv_rent_detail_desc);
        nameView = findViewById(R.id.tv_rent_detail_name);
        phoneView = findViewById(R.id.tv_rent_detail_phone);

        // The favorite icon sits inside the navigation bar's own layout, so it is looked up from
        // navBar, not from the activity.
        navIcon = navBar.findViewById(R.id.iv_navigation_bar_icon);
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: logged in, then listing loaded, then toggle by the current
                // flag. The flag and icon change only after the server reports success, so a
                // failed request leaves both as they were.
                if (!UserManager.getInstance().isLoggedIn()) {
                    Toast.makeText(RentDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (rent == null) {
                    Toast.makeText(RentDetailActivity.this, "尚未加载完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (favorited) {
                    RentApi.deleteFavorite(RentDetailActivity.this, rent.id, new ResultCallback<BaseResult>(BaseResult.class) {
                        @Override
                        public void onResult(BaseResult result) {
                            if (!result.isSuccess()) {
                                return;
                            }
                            setFavorite(false);
                        }
                    });
                } else {
                    RentApi.addFavorite(RentDetailActivity.this, rent.id, new ResultCallback<BaseResult>(BaseResult.class) {
                        @Override
                        public void onResult(BaseResult result) {
                            if (!result.isSuccess()) {
                                return;
                            }
                            setFavorite(true);
                        }
                    });
                }
            }
        });

        // The click does nothing until a listing is loaded, because the edit screen needs its id.
        navBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rent != null) {
                    Intent intent = new Intent(RentDetailActivity.this, PublishActivity.class);
                    intent.putExtra("rent_id_key", rent.id);
                    startActivity(intent);
                    // The activity only starts listening for PublishedChangedEvent once the edit
                    // screen can have been opened. The isRegistered guard stops a second click
                    // from registering twice, which EventBus rejects.
                    if (!EventBus.getDefault().isRegistered(RentDetailActivity.this)) {
                        EventBus.getDefault().register(RentDetailActivity.this);
                    }
                }
            }
        });

        findViewById(R.id.iv_rent_detail_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });

        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Uses the adapter's current URLs, so the browser shows the same pictures as the
                // pager, and an empty pager opens nothing.
                List<String> imgUrls = rollAdapter.getImageUrls();
                if (null == imgUrls || imgUrls.isEmpty()) {
                    return;
                }
                ArrayList<PhotoInfo> picList = new ArrayList<>();

                // Each URL serves as both thumbnail and original, since the listing carries only
                // one URL per picture.
                for (String url : imgUrls) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.thumbnailUrl = url;
                    photoInfo.originalUrl = url;
                    picList.add(photoInfo);
                }
                // The tapped pager position becomes the first photo the browser shows.
                PhotoX.with(RentDetailActivity.this, PhotoBrowseActivity.class)
                        .setPhotoList(picList).setCurrentPosition(position).enabledAnimation(true).start();
            }
        });
    }

    private void loadRent() {
        // Stays 0 when parsing or reading the id fails, which makes the id check below stop the
        // load.
        long rentId = 0;
        String json = getIntent().getStringExtra("rent_detail_key");
        // A JSON extra is drawn at once, before any network call, and its id drives the refresh.
        // Without it, only the numeric id extra is used.
        if (!TextUtils.isEmpty(json)) {
            try {
                rent = JSON.parseObject(json, RentBean.class);
                showRent(rent);
                rentId = rent.id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rentId = getIntent().getLongExtra("rent_detail_id", 0);
        }
        Log.e("detail", "rentId:" + rentId);
        // An id of zero or below means there is nothing to fetch, so neither the detail nor the
        // publish state is requested.
        if (rentId <= 0) {
            Log.e("detail", "rentId error");
            return;
        }

        // The loading indicator is hidden both when a cached reply arrives and in onFinish, so it
        // goes away even if the network call fails.
        navBar.showLoading();
        RentApi.getDetail(this, rentId, true, new ResultCallback<RentResult>(RentResult.class) {
            @Override
            public void onCacheSuccess(Response<RentResult> response) {
                super.onCacheSuccess(response);
                navBar.hideLoading();
                // A reply without a rent keeps the one already shown.
                if (response.body().rent != null) rent = response.body().rent;
                showRent(rent);
            }

            @Override
            public void onResult(RentResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                // The network reply follows the same rule: an unsuccessful reply changes nothing,
                // and a reply without a rent redraws the one held.
                if (result.rent != null) rent = result.rent;
                showRent(rent);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                navBar.hideLoading();
            }
        });

        // The publish check starts right after the detail request and uses the id, not the loaded
        // rent, so it does not wait for the detail reply.
        loadPublishInfo(rentId);
    }

    /**
     * Called only from applyPublishState when the listing is not marked as published. A logged-out
     * user has no favorites, so nothing is asked.
     */
    private void loadFavoriteState(Long rentId) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        // Cached and network replies both go through applyFavoriteState, so the icon may update
        // twice, first from cache and then from the server.
        RentApi.isFavorite(this, rentId, new ResultCallback<PnResultBean>(PnResultBean.class) {
            @Override
            public void onCacheSuccess(Response<PnResultBean> response) {
                super.onCacheSuccess(response);
                applyFavoriteState(response.body());
            }

            @Override
            public void onResult(PnResultBean result) {
                applyFavoriteState(result);
            }
        });
    }

    /**
     * Skipped when logged out, which also skips the favorite lookup that depends on it.
     */
    private void loadPublishInfo(final Long rentId) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        RentApi.isPublished(this, rentId, new ResultCallback<PnResultBean>(PnResultBean.class) {
            @Override
            public void onCacheSuccess(Response<PnResultBean> response) {
                super.onCacheSuccess(response);
                applyPublishState(rentId, response.body());
            }

            @Override
            public void onResult(PnResultBean result) {
                applyPublishState(rentId, result);
            }
        });
    }

    /**
     * A null body or an unsuccessful reply leaves the nav bar and favorite state alone. A positive
     * reply sets the right-hand label. A negative one loads the favorite state, which can happen
     * once per cached reply and once per network reply.
     */
    private void applyPublishState(Long rentId, PnResultBean result) {
        if (result == null) {
            return;
        }

        if (result.isSuccess()) {
            if (result.isPositive) {
                navBar.setRightText("编辑");
            } else {
                loadFavoriteState(rentId);
            }
        }
    }

    private void applyFavoriteState(PnResultBean result) {
        if (result == null) {
            return;
        }

        // Unsuccessful replies are ignored, so the icon keeps its previous state.
        if (result.isSuccess()) {
            if (result.isPositive) {
                favorited = true;
            } else {
                favorited = false;
            }
            setFavoriteIcon(favorited);
        }
    }

    private void setFavoriteIcon(boolean selected) {
        if (selected) {
            navIcon.setImageResource(R.mipmap.ic_menu_favourite_2_selected);
        } else {
            navIcon.setImageResource(R.mipmap.ic_menu_favourite);
        }
    }

    /**
     * Used only after the server confirms a change. The analytics event counts adds only, while
     * FavoriteChangedEvent is posted for both directions.
     */
    private void setFavorite(boolean selected) {
        favorited = selected;
        setFavoriteIcon(selected);

        if (selected) {
            MobclickAgent.onEvent(this, "um_event_collect");
        }
        EventBus.getDefault().post(new FavoriteChangedEvent());
    }

    /**
     * Can run several times for one listing: from the intent JSON, from cache and from the
     * network. Each run overwrites the views, and a null listing is ignored.
     */
    private void showRent(final RentBean rent) {
        if (rent == null) {
            return;
        }
        // Prefers the full picture list and falls back to the single image. If both are empty, the
        // adapter keeps whatever URLs it had.
        List<String> completePics = rent.getCompletePics();
        if (!completePics.isEmpty()) {
            rollAdapter.setImageUrls(completePics);
            rollAdapter.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(rent.getImg())) {
            rollAdapter.setImageUrls(Arrays.asList(rent.getImg()));
            rollAdapter.notifyDataSetChanged();
        }
        titleView.setText(rent.title);
        // An empty day field shows "每天", and an empty time field shows the whole day "0:00~24:00".
        if (TextUtils.isEmpty(rent.tentweek)) {
            dateView.setText("每天");
        } else {
            dateView.setText(rent.tentweek);
        }
        if (TextUtils.isEmpty(rent.renttime)) {
            timeView.setText("0:00~24:00");
        } else {
            timeView.setText(rent.renttime);
        }
        // createtime is read as epoch milliseconds and shown as month-day only, in the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String date = sdf.format(new Date(rent.createtime));
        publishTimeView.setText(date);

        // Shows the stored count plus one, so a stored 41 displays as "42次".
        visitCountView.setText((rent.visitcount + 1L) + "次");
        priceView.setText(String.valueOf(rent.price1));
        locationView.setText(rent.location);
        areaView.setText(String.valueOf(rent.area));

        if (rent.getRegion() != null) {
            // The callback's thread is not assumed, so both region views are updated through
            // runOnUiThread. The full region line joins the name with the location, as in "name -
            // location".
            rent.getRegion().getNameStr(2, new StringCallback() {
                @Override
                public void accept(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            simpleRegionView.setText(result);
                            regionView.setText(result + " - " + rent.location);
                        }
                    });
                }
            });
        }

        // Hiding the whole section, not just the text, keeps an empty description from leaving a
        // blank block.
        if (TextUtils.isEmpty(rent.desc)) {
            descSection.setVisibility(View.GONE);
        } else {
            descSection.setVisibility(View.VISIBLE);
            descView.setText(rent.desc);
        }

        nameView.setText(rent.contacts);
        phoneView.setText(rent.phone);

        // The static map is shown only when a coordinate string exists, and that string is passed
        // unchanged as the markers parameter.
        if (!TextUtils.isEmpty(rent.coordinate)) {
            String baiduPoint = rent.coordinate;

            // Width is capped at 1000 pixels and then halved. A 1080-pixel screen gives 500, and a
            // 720-pixel screen gives 360.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            if (screenWidth > 1000) {
                screenWidth = 1000;
            }
            screenWidth /= 2;

            int bitmapWidth = 664;
            int bitmapHeight = 212;
            // Height keeps the 664:212 ratio with integer division. For a width of 500, 500 * 212
            // / 664 = 159, and for 360 it gives 114.
            int mapHeight = screenWidth * bitmapHeight / bitmapWidth;

            Uri.Builder builder = Uri.parse("http://api.map.baidu.com/staticimage").buildUpon();
            builder.appendQueryParameter("width", String.valueOf(screenWidth));
            builder.appendQueryParameter("height", String.valueOf(mapHeight));
            builder.appendQueryParameter("markers", baiduPoint);
            builder.appendQueryParameter("zoom", "15");

            SimpleDraweeView sdvMap = findViewById(R.id.sdv_rent_detail_map);
            sdvMap.setImageURI(builder.build());
            sdvMap.setVisibility(View.VISIBLE);

            // Reads the rent field at click time rather than the captured parameter, so the map
            // screen gets the latest listing's latitude and longitude. Any failure while starting
            // it is caught and only logged.
            sdvMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        RentBean current = RentDetailActivity.this.rent;
                        if (current == null) {
                            return;
                        }
                        Intent intent = new Intent(RentDetailActivity.this, SingleMapActivity.class);
                        intent.putExtra("baidu_map_lat", current.latitude);
                        intent.putExtra("baidu_map_lng", current.longitude);
                        intent.putExtra("map_title", current.title);
                        intent.putExtra("map_location", current.location);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * If the permission is granted, the call is placed at once. If the user denied it before and a
     * rationale is due, a toast appears and the app's system settings page opens. Otherwise the
     * permission is requested with code 1, which onRequestPermissionsResult handles.
     */
    private void callPhone() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                Toast.makeText(RentDetailActivity.this, "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            dialPhone();
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, which is why it is reached only
     * through callPhone or a granted request. The analytics event is sent only when a number
     * exists.
     */
    private void dialPhone() {
        if (rent == null) {
            return;
        }
        String phoneNumber = rent.phone;
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(RentDetailActivity.this, "号码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
            MobclickAgent.onEvent(this, "um_event_call");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request in callPhone. An empty result array, as when the request is
        // cancelled, counts as a refusal.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialPhone();
            } else {
                Toast.makeText(this, "授权失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Delivered on the main thread, and only after the edit screen has been opened. loadRent reads
     * the intent again, so an original JSON extra is redrawn first and then replaced by the server
     * reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PublishedChangedEvent event) {
        loadRent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard is needed because the activity joins EventBus only if the edit screen was
        // opened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
