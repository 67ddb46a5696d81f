// Stand-in for the Baidu map SDK's overlay description (not served).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
