/*
 * Sets up process-wide libraries once at startup and exposes the instance and a database session
 * statically. onCreate stores the instance first. It then initializes Fresco, RentApi, the default
 * pull-to-refresh header and footer, the local database, and Umeng analytics with
 * uncaught-exception capture. Finally it starts the Baidu map SDK using BD09LL coordinates.
 * getInstance and getDaoSession return null until onCreate has run.
 */
package com.jalvero.rentparking.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvero.rentparking.helper.AppInfoUtils;
import com.jalvero.rentparking.helper.AssetCopier;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.model.DaoMaster;
import com.jalvero.rentparking.model.DaoSession;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.text.SimpleDateFormat;

public class App extends Application {
    /**
     * Assigned at the start of onCreate, so code reached from later initializers can already use
     * getInstance.
     */
    private static App instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.i("App", "versionName:" + AppInfoUtils.getVersionName(this) +
                " versionCode:" + AppInfoUtils.getVersionCode(this));
        Fresco.initialize(this);
        RentApi.init(this);
        initSmartRefresh();
        initDatabase();
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setCatchUncaughtExceptions(true);
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Registers factories only; each SmartRefreshLayout created afterwards gets a ClassicsHeader
     * showing the last update time in this pattern and a ClassicsFooter with 20 as its drawable
     * size.
     */
    private static void initSmartRefresh() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                SimpleDateFormat format = new SimpleDateFormat("更新于 yyyy-MM-dd HH:mm");
                ClassicsHeader header = new ClassicsHeader(context);
                return header.setTimeFormat(format);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout refreshLayout) {
                return new ClassicsFooter(context).setDrawableSize(20.0F);
            }
        });
    }

    public void initDatabase() {
        // Resolves to the app's private databases directory; the same name is opened by the helper
        // below.
        File f = getDatabasePath("notes.db");
        // Seed the database from the bundled copy on first launch
        if (!f.exists()) {
            AssetCopier.copyAssets(this, "notes.db", f.toString());
        }
        // This check only logs a failed copy; the helper still opens a database under this name,
        // and SQLiteOpenHelper creates an empty file when none exists.
        if (!f.exists()) {
            Log.i("App", "Copy db file failed.");
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "notes.db", null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * Null until initDatabase has completed.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }
}
