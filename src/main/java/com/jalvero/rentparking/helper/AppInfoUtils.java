/*
 * Reads this app's own version name and code from the package manager. Both getters go through
 * packageInfo, which answers null when the lookup fails, and each turns that null into its own
 * default.
 */
package com.jalvero.rentparking.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package data only, and each call queries again because
            // nothing is cached.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** "" when the package is unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 0 when the package is unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
