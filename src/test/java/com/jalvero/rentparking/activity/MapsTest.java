package com.jalvero.rentparking.activity;

import static com.jalvero.rentparking.TestServer.await;
import static com.jalvero.rentparking.TestServer.settle;
import static com.jalvero.rentparking.activity.MainLocationTest.LOCATION;
import static com.jalvero.rentparking.activity.MainLocationTest.fix;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.helper.CitySelector;
import com.jalvero.rentparking.helper.PrefsStore;
import com.jalvero.rentparking.helper.TaskExecutor;
import com.jalvero.rentparking.model.BdMapStateBean;
import com.jalvero.rentparking.model.RegionBean;
import com.jalvero.rentparking.widgets.PublishItemView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Nearby map, single map with navigation, coordinate picker, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest extends ServerTestBase {
    /**
     * These bounds span every latitude and longitude, so getMarkersInBounds returns every marker
     * on the map.
     */
    static final LatLngBounds WORLD = new LatLngBounds(new LatLng(90, 180), new LatLng(-90, -180));

    @BeforeClass
    public static void server() throws Exception {
        TestServer.restart();
    }

    @Before
    public void shenzhenWithLocationPermission() {
        CitySelector.setSelectedRegion(new RegionBean(7L, "深圳市", "440300", 3L));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    }

    static BaiduMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    static List<Long> markerIds(BaiduMap map) {
        List<Long> ids = new ArrayList<>();
        // Each marker carries its rent id in its extra-info Bundle under rent_id. The ids are
        // sorted ascending so comparisons ignore the order in which markers were added.
        for (Marker marker : map.getMarkersInBounds(WORLD)) ids.add(marker.getExtraInfo().getLong("rent_id"));
        ids.sort(null);
        return ids;
    }

    static void assertCentre(BaiduMap map, double lat, double lng, float zoom) {
        MapStatus status = map.getMapStatus();
        // The centre is checked to within 1e-6 degrees, and the zoom must match exactly.
        assertEquals(lat, status.target.latitude, 1e-6);
        assertEquals(lng, status.target.longitude, 1e-6);
        assertEquals(zoom, status.zoom, 0);
    }

    static MultipleMapActivity nearbyMap() {
        // Built with no intent, unlike the launch from MainActivity, and settled so the first
        // marker load is finished.
        MultipleMapActivity activity = Robolectric.buildActivity(MultipleMapActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Opened from the main bar, centred on the fix, markers around it, a move reloads, a marker opens its rent. */
    @Test
    public void nearbyMapShowsRentsAroundFixAndOpensDetail() {
        fix(22.4870, 113.9210);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The right-hand bar button on the main screen starts the nearby map. Robolectric only
        // records that intent, so the test builds the activity from it.
        main.findViewById(R.id.tv_navigation_bar_right_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MultipleMapActivity activity = Robolectric.buildActivity(MultipleMapActivity.class, open).setup().get();
        settle();
        BaiduMap map = map(activity, R.id.mv_multiple_map);
        // The map opens on the fix at zoom 16, and the same point is also set as the my-location
        // data.
        assertCentre(map, 22.4870, 113.9210, 16);
        assertEquals(22.4870, map.getLocationData().latitude, 1e-9);
        assertEquals(asList(5L), markerIds(map));

        // Moving the centre triggers a reload for the new area. After settle, only rent 4 is in
        // view.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.5400, 113.9530)));
        settle();
        assertEquals(asList(4L), markerIds(map));
        // The only marker left is rent 4's, so clicking it must open the detail screen with id 4.
        map.performMarkerClick(map.getMarkersInBounds(WORLD).get(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4L, detail.getLongExtra("rent_detail_id", 0));
    }

    /** Without a fix: the city centre (geocoded), then after a move the next visit opens on the cached state. */
    @Test
    public void nearbyMapWithoutFixUsesCityCentreThenCachedState() {
        MultipleMapActivity first = nearbyMap();
        BaiduMap map = map(first, R.id.mv_multiple_map);
        // With no fix, the map opens on the geocoded city centre at zoom 13.
        assertCentre(map, 22.5485, 114.0661, 13);
        assertEquals(asList(1L, 2L, 3L), markerIds(map));
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.5400, 113.9530)));
        settle();

        // A second visit opens on the centre saved after the move, checked to within 1e-4 degrees,
        // and keeps zoom 13.
        BaiduMap next = map(nearbyMap(), R.id.mv_multiple_map);
        assertEquals(22.5400, next.getMapStatus().target.latitude, 1e-4);
        assertEquals(113.9530, next.getMapStatus().target.longitude, 1e-4);
        assertEquals(13, next.getMapStatus().zoom, 0);
        assertEquals(asList(4L), markerIds(next));
    }

    /** Rule: the cached state and each move's reload act on the main thread, not behind the background task queue. */
    @Test
    public void nearbyMapStateAndReloadRunOnMainThread() throws Exception {
        // Seeds the cached map state directly, so there is a state to restore without an earlier
        // visit.
        PrefsStore.put("cache_map_state", new BdMapStateBean(22.5400, 113.9530, 15));
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies a TaskExecutor worker until the latch is released. Anything the screen posted
        // to that executor could then be stuck behind this task.
        TaskExecutor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            MultipleMapActivity activity = Robolectric.buildActivity(MultipleMapActivity.class).setup().get();
            BaiduMap map = map(activity, R.id.mv_multiple_map);
            // Asserted right after setup while the executor is held, so the cached centre and zoom
            // must already have been applied on the main thread.
            assertCentre(map, 22.5400, 113.9530, 15);
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.4870, 113.9210)));
            // Only the main looper is idled, not settle, so a new longitude in the request bean
            // (coordinate is longitude first) shows that the reload was prepared on the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(113.9210, Double.parseDouble(activity.requestBean.coordinate.split(",")[0]), 1e-6);
        } finally {
            // Released in finally, so a failed assertion does not leave the worker blocked for
            // later tests.
            hold.countDown();
        }
        // Lets the work queued during the block finish before the next test starts.
        settle();
    }

    /** Rule: the map's radius in metres is sent as is within 1..10000, capped at 10000, and 0 becomes 1000. */
    @Test
    public void nearbyRadiusIsClamped() {
        fix(22.5430, 114.0640);
        MultipleMapActivity activity = nearbyMap();
        BaiduMap map = map(activity, R.id.mv_multiple_map);
        // At zoom 5 the view is far wider than 10 km, so the radius is capped at 10000.
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(5));
        settle();
        assertEquals(Integer.valueOf(10000), activity.requestBean.radius);
        // At zoom 25 the computed half-width comes to 0 metres, which the rule replaces with 1000.
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(25));
        settle();
        assertEquals(Integer.valueOf(1000), activity.requestBean.radius);
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        settle();
        LatLngBounds bound = map.getMapStatus().bound;
        // Half the view's width in metres: the longitude span from centre to the north-east edge,
        // times 111320 metres per degree, truncated to an int (0.02 degrees gives 2226). No
        // latitude correction is applied, and the equality below expects the screen to compute the
        // radius exactly the same way.
        int halfWidth = (int) ((bound.northeast.longitude - bound.getCenter().longitude) * 111320);
        assertTrue(halfWidth > 1000 && halfWidth < 10000);
        assertEquals(Integer.valueOf(halfWidth), activity.requestBean.radius);
    }

    static void addMapApp(String pkg, String action, String scheme) {
        // Registers an activity named pkg + ".Navi" whose filter matches the scheme with the
        // default category; a null action leaves the filter without any action.
        ComponentName app = new ComponentName(pkg, pkg + ".Navi");
        IntentFilter filter = new IntentFilter();
        if (action != null) filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // addActivityIfNotPresent means registering the same package again does not add a second
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Detail's static map opens the single map: marker at the rent; navigation toasts with no map app, else opens Baidu's. */
    @Test
    public void detailMapOpensSingleMapThatNavigatesWithBaiduApp() {
        // Opens the detail for rent 1.
        RentDetailActivity detail = Robolectric.buildActivity(RentDetailActivity.class,
                new Intent().putExtra("rent_detail_id", 1L)).setup().get();
        View staticMap = detail.findViewById(R.id.sdv_rent_detail_map);
        // The static map becomes visible only once the detail has loaded, so the test polls before
        // clicking it.
        await(() -> staticMap.getVisibility() == View.VISIBLE);
        staticMap.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleMapActivity.class.getName(), open.getComponent().getClassName());

        SingleMapActivity single = Robolectric.buildActivity(SingleMapActivity.class, open).setup().get();
        BaiduMap map = map(single, R.id.mv_single_map);
        List<Marker> markers = map.getMarkersInBounds(WORLD);
        assertEquals(1, markers.size());
        assertEquals(22.5430, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(114.0640, markers.get(0).getPosition().longitude, 1e-9);
        // The single map shows exactly one marker, on the rent's point, and centres on it at zoom
        // 16.
        assertCentre(map, 22.5430, 114.0640, 16);

        single.findViewById(R.id.iv_single_nav).performClick();
        // No app can handle a map intent yet, so a toast appears and nothing is started.
        assertEquals("打开地图失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(single).getNextStartedActivity());

        // Baidu's filter declares no action and Amap's declares ACTION_VIEW. With both installed,
        // the screen chooses Baidu's baidumap scheme.
        addMapApp("com.baidu.BaiduMap", null, "baidumap");
        addMapApp("com.autonavi.minimap", Intent.ACTION_VIEW, "androidamap");
        single.findViewById(R.id.iv_single_nav).performClick();
        Uri uri = shadowOf(single).getNextStartedActivity().getData();
        assertEquals("baidumap", uri.getScheme());
        // The location goes as "lat,lng" tagged bd09ll, so the rent's point is passed through
        // unconverted.
        assertEquals("22.543,114.064", uri.getQueryParameter("location"));
        assertEquals("bd09ll", uri.getQueryParameter("coord_type"));
    }

    /** Rule: with only Amap installed, the bd09ll point is converted to Amap's (gcj02) before navigating. */
    @Test
    public void amapNavigationConvertsBd09ToAmapCoordinates() {
        // Only Amap is registered, so navigation has to go through it.
        addMapApp("com.autonavi.minimap", Intent.ACTION_VIEW, "androidamap");
        SingleMapActivity single = Robolectric.buildActivity(SingleMapActivity.class, new Intent()
                .putExtra("baidu_map_lat", 22.5430).putExtra("baidu_map_lng", 114.0640)).setup().get();
        single.findViewById(R.id.iv_single_nav).performClick();
        Intent navi = shadowOf(single).getNextStartedActivity();
        // The intent is addressed to Amap's package explicitly.
        assertEquals("com.autonavi.minimap", navi.getPackage());
        double lat = Double.parseDouble(navi.getData().getQueryParameter("lat"));
        double lon = Double.parseDouble(navi.getData().getQueryParameter("lon"));
        // gcj02 lies about 600-700 m south-west of the bd09 point here
        assertTrue(lat < 22.5430 - 0.005 && lon < 114.0640 - 0.006);
        // and Baidu's gcj02-to-bd09 forward transform brings it back to the bd09 point within 1e-6 degrees
        double x = 52.35987755982988;
        double z = Math.sqrt(lon * lon + lat * lat) + 2e-5 * Math.sin(lat * x);
        double theta = Math.atan2(lat, lon) + 3e-6 * Math.cos(lon * x);
        // Longitude, then latitude, of the round-tripped point, each within 1e-6 degrees of the
        // point given in the intent extras.
        assertEquals(114.0640, z * Math.cos(theta) + 0.0065, 1e-6);
        assertEquals(22.5430, z * Math.sin(theta) + 0.006, 1e-6);
    }

    static String title(Activity activity) {
        // Reads the navigation bar title, where the picker shows the address followed by the POI.
        return ((TextView) activity.findViewById(R.id.tv_navigation_bar_title)).getText().toString();
    }

    /** From the publish form: the fix, its address and POI in the title, returned into the form's rows. */
    @Test
    public void pickCoordinateReturnsFixWithAddressToPublish() {
        fix(22.5430, 114.0640);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        PublishItemView coordinateRow = publish.findViewById(R.id.piv_publish_coordinate);
        coordinateRow.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
        // The first pick from an empty form sends no starting point, so the picker falls back to
        // the fix.
        assertFalse(asked.intent.hasExtra("original_lat"));

        PickCoordinateActivity pick = Robolectric.buildActivity(PickCoordinateActivity.class, asked.intent).setup().get();
        settle();
        // The title is the reverse-geocoded address followed by the POI name.
        assertEquals("福华一路福田CBD", title(pick));
        // The right bar button confirms the pick: the picker finishes with RESULT_OK and returns
        // the point, address and POI as extras.
        pick.findViewById(R.id.tv_navigation_bar_right_btn).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(22.5430, result.getDoubleExtra("pick_lat", 0), 1e-4);
        assertEquals(114.0640, result.getDoubleExtra("pick_lng", 0), 1e-4);
        assertEquals("福华一路", result.getStringExtra("pick_addr"));
        assertEquals("福田CBD", result.getStringExtra("pick_pois"));

        // Robolectric does not route the result back automatically, so it is fed to the publish
        // screen by hand. The coordinate row then shows the address, and the location row shows
        // the address plus the POI.
        shadowOf(publish).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals("福华一路", coordinateRow.getSubTitle());
        assertEquals("福华一路福田CBD", ((PublishItemView) publish.findViewById(R.id.piv_publish_location)).getSubTitle());
        // Reopening the picker now passes the stored point as original_lat and original_lng, so it
        // starts where the last pick ended.
        coordinateRow.performClick();
        Intent again = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(22.5430, again.getDoubleExtra("original_lat", 0), 1e-4);
        assertEquals(114.0640, again.getDoubleExtra("original_lng", 0), 1e-4);
    }

    /** A given point wins over the fix for the centre, the title and the result. */
    @Test
    public void pickCoordinateStartsAtGivenPoint() {
        fix(22.5430, 114.0640);
        PickCoordinateActivity pick = Robolectric.buildActivity(PickCoordinateActivity.class, new Intent()
                .putExtra("original_lat", 22.5400).putExtra("original_lng", 113.9530)).setup().get();
        settle();
        // The given point, not the fix, becomes the centre, at zoom 19.
        assertCentre(map(pick, R.id.mv_pick_coordiante), 22.5400, 113.9530, 19);
        assertEquals("科苑路深圳科技园", title(pick));
        pick.findViewById(R.id.tv_navigation_bar_right_btn).performClick();
        // The returned point is the given one, not the fix.
        assertEquals(113.9530, shadowOf(pick).getResultIntent().getDoubleExtra("pick_lng", 0), 1e-4);
    }
}
