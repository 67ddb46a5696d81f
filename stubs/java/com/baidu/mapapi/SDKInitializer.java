// Stand-in for the Baidu map SDK's initializer (not served): there is no native engine to load;
// it keeps the coordinate type the app declares for the points it hands over (BD09LL, used as is).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
