/*
 * Shows the app version, opens MainActivity after two seconds and closes the splash after five,
 * timed through a handler that holds the activity only weakly. It also syncs server time, and at
 * most once a week it refreshes the stored city list on a worker thread, saving the list and its
 * root id. The refresh time is stored before the request, so a failed refresh is not retried until
 * another week has passed.
 */
package com.jalvero.rentparking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.TextView;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.helper.AppInfoUtils;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.PrefsStore;
import com.jalvero.rentparking.helper.TaskExecutor;
import com.jalvero.rentparking.model.LocationsResultBean;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

    /**
     * Message 1 opens MainActivity, message 2 finishes the splash, and the handler reaches the
     * activity through a weak reference.
     */
    Handler handler = new LaunchHandler(this);
    /**
     * Guards against starting MainActivity more than once.
     */
    boolean navigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((TextView) findViewById(R.id.tv_splash_version)).setText("v" + AppInfoUtils.getVersionName(this));
        // The splash stays in the back stack for three seconds after MainActivity starts, then
        // finishes.
        handler.sendEmptyMessageDelayed(1, 2000);
        handler.sendEmptyMessageDelayed(2, 5000);

        RentApi.syncServerTime(this);
        Log.d("splash", "time=" + System.currentTimeMillis());
        // 一周内刷新过则不再刷新
        if (System.currentTimeMillis() - PrefsStore.getLong("refresh_region_time")
                < DateUtils.WEEK_IN_MILLIS) {
            Log.d("splash", "Needn't update locations");
            return;
        }
        Log.d("splash", "Need update locations");
        // 刷新本地支持的城市列表
        PrefsStore.put("refresh_region_time", System.currentTimeMillis());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The request is started from a worker thread, and saving the result moves to
                // another worker task.
                RentApi.getCityList(SplashActivity.this, new ResultCallback<LocationsResultBean>(LocationsResultBean.class) {
                    @Override
                    public void onResult(final LocationsResultBean result) {
                        if (!result.isSuccess()) {
                            Log.e("splash", "getCitys failed");
                            return;
                        }
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Saves the list first, then stores the root id, with 1 used when
                                // the server sends zero or less.
                                result.save();

                                if (result.root_id <= 0L) {
                                    // 默认根ID是1
                                    result.root_id = 1L;
                                }
                                PrefsStore.put("region_root_key", result.root_id);
                                Log.d("splash", "Get citys Success time=" + System.currentTimeMillis());
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LocationsResultBean> response) {
                        super.onError(response);
                        Log.e("splash", "getCitys error");
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping pending messages means that if the splash is destroyed within two seconds,
            // MainActivity is never opened from here.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Being static, it holds no hidden link to the activity, only the weak reference below.
     */
    private static class LaunchHandler extends Handler {
        WeakReference<SplashActivity> activityRef;

        private LaunchHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are ignored.
            if (activity == null) {
                return;
            }

            if (msg.what == 1) {
                if (!activity.navigated) {
                    activity.navigated = true;
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                }
            } else if (msg.what == 2) {
                activity.finish();
            }
        }
    }
}
