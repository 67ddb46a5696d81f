// Stand-in for Umeng common SDK UMConfigure (served AAR fails the JVM verifier): logs the init.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init deviceType=" + deviceType);
    }
}
