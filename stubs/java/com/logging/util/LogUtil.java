// Stand-in for com.logging.util.LogUtil (not served): writes the message to the Android log.
package com.logging.util;

import android.util.Log;

public class LogUtil {
    public static void log(String message) {
        Log.d("LogUtil", message);
    }
}
