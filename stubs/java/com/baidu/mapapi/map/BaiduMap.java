// Stand-in for the Baidu map SDK's map controller (not served; a renderer): keeps centre and zoom,
// derives the visible bounds from them and the view size, tells the status listener on the main
// looper when the status is set, and keeps the overlays so a marker can be found and clicked.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    // Start view before anything is set: Beijing at zoom 12.
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public synchronized MapStatus getMapStatus() {
        return status(target, zoom);
    }

    /** Applies the update at once; the listener hears start, change and finish on the main looper. */
    public void setMapStatus(MapStatusUpdate update) {
        final LatLng newTarget;
        final float newZoom;
        synchronized (this) {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
            newTarget = target;
            newZoom = zoom;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusListener;
                if (listener == null) {
                    return;
                }
                MapStatus status = status(newTarget, newZoom);
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    /** The view's laid-out size in pixels; the screen's size until it is laid out. */
    private MapStatus status(LatLng target, float zoom) {
        int width = view.getWidth() > 0 ? view.getWidth()
                : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight()
                : view.getResources().getDisplayMetrics().heightPixels;
        return new MapStatus(target, zoom, width, height);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    /** The markers whose position lies in the given area. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** A tap on the marker: hands it to the click listener, as the user's touch would. */
    public boolean performMarkerClick(Marker marker) {
        return overlays.contains(marker) && markerListener != null
                && markerListener.onMarkerClick(marker);
    }

    public void clear() {
        overlays.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
