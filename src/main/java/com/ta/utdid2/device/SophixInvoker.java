/*
 * Puts a fixed version string into a map and passes it, with the application and the AMS_HOTFIX
 * constant, to a_2.a, then logs one line under TAG.
 */
package com.ta.utdid2.device;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class SophixInvoker {
    private static final String TAG = "SophixInvoker";

    /** 设备日活上报 */
    public static void invokeAlicloudReport(Application application) {
        // 调用Sophix的device active统计
        Map<String, Object> extInfo = new HashMap<String, Object>();
        String sdkVersion = "3.2.1";
        // The key is the constant's toString() value, as the map is keyed by String.
        extInfo.put(com.a.b.a.a.a_2.b_2.AMS_EXTINFO_KEY_VERSION.toString(), sdkVersion);
        com.a.b.a.a.a_2.a(application, com.a.b.a.a.a_2.c.AMS_HOTFIX, extInfo);
        // Runs only after a_2.a returns normally, so if that call throws, nothing is logged.
        com.taobao.sophix.e.d.a(TAG, "device is active.");
    }
}
