// Stand-in for the Baidu map SDK's gesture settings (not served).
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
