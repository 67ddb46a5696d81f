/*
 * Drives MainActivity against the test server, which is restarted once for the whole class, to
 * check how the city is chosen on first launch and how the distance filter builds its request.
 * Each test builds the activity, then either polls with await until the RentListView holds the
 * expected rows or calls settle so pending work finishes before asserting. Location comes from the
 * shadowed LocationManager through fix, and permission is granted on the shadowed Application. The
 * distance dialog is driven through pickDistance. Rent ids are compared as ordered lists, so the
 * server's row order is part of every assertion.
 */
package com.jalvero.rentparking.activity;

import static com.jalvero.rentparking.TestServer.await;
import static com.jalvero.rentparking.TestServer.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.helper.CitySelector;
import com.jalvero.rentparking.model.RegionBean;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.jalvero.rentparking.widgets.RentListView;
import com.lzy.okgo.OkGo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** City by IP on first launch and the distance filter on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainLocationTest extends ServerTestBase {
    /**
     * Both location permissions in the order the activity must request them: the test compares the
     * requested array to this list as a whole, so swapping them would fail it; MapsTest reuses
     * this constant.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @BeforeClass
    public static void server() throws Exception {
        TestServer.restart();
    }

    /** Sets the device's last GPS fix. */
    static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow keeps this as the last known GPS location, and the tests call fix
        // before building a screen so the fix is already in place at launch.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static List<Long> ids(List<SimpleRentBean> rents) {
        List<Long> ids = new ArrayList<>();
        // Ids are kept in list order with duplicates, so an assertion checks the rows present and
        // their order.
        for (SimpleRentBean rent : rents) ids.add(rent.id);
        return ids;
    }

    static RentListView list(MainActivity main) {
        return main.findViewById(R.id.rlv_main_rent_list);
    }

    static String text(MainActivity main, int id) {
        // The view at id is cast to TextView, so passing the id of any other kind of view throws
        // ClassCastException.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the distance picker and submits the entry at pos (5 is <5km; -1 leaves it as opened). */
    static void pickDistance(MainActivity main, int pos) {
        main.findViewById(R.id.ll_main_rent_select_distance).performClick();
        // The click shows the picker at once, so the latest dialog is the one just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is looked up by id 1, and pos is passed as both position and row id.
        // With -1 nothing is clicked, so the positive button submits whatever entry the dialog
        // opened on.
        if (pos >= 0) ((ListView) dialog.findViewById(1)).performItemClick(null, pos, pos);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the submit handler, and any request it starts, have run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity shenzhenMain() {
        // Region 7 is saved as the selected city before launch. The await waits for 6 rows, which
        // is the size of that city's list in the first test.
        CitySelector.setSelectedRegion(new RegionBean(7L, "深圳市", "440300", 3L));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> list(main).getRents().size() == 6);
        return main;
    }

    /** No saved city: the IP's city (127.0.0.1 -> 深圳市) is matched, saved, shown and listed. */
    @Test
    public void firstLaunchSelectsCityOfIpAndLoadsItsRents() {
        // No region is saved, so the city has to come from the IP lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !list(main).getRents().isEmpty());
        assertEquals("深圳市", text(main, R.id.tv_main_city));
        // The matched region, id 7, was also persisted as the saved choice.
        assertEquals(7L, CitySelector.loadSavedRegion().getId());
        // The expected order 1, 2, 4, 3, 5, 6 is the server's order, not id order.
        assertEquals(asList(1L, 2L, 4L, 3L, 5L, 6L), ids(list(main).getRents()));
    }

    /** The IP's city missing from the local region table: the default city's rents, nothing saved. */
    @Test
    public void firstLaunchFallsBackToDefaultCityWhenIpCityIsUnknown() {
        // Removing region 7 from the local DAO table leaves the IP's city with no match, which
        // forces the fallback.
        App.getInstance().getDaoSession().getRegionBeanDao().deleteByKey(7L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !list(main).getRents().isEmpty());
        assertEquals("北京市", text(main, R.id.tv_main_city));
        assertNull(CitySelector.loadSavedRegion());
        assertEquals(asList(7L, 8L, 9L, 10L), ids(list(main).getRents()));
    }

    /** Permission asked and granted, the fix and radius sent, rows within it sorted by distance. */
    @Test
    public void distanceFilterAsksPermissionThenListsRentsAroundFix() {
        fix(22.5480, 114.0930);
        MainActivity main = shenzhenMain();
        // Permission has not been granted yet, so picking position 5 (<5km) leads to a permission
        // request before any query is sent.
        pickDistance(main, 5);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(asList(LOCATION), asList(asked.requestedPermissions));
        // Robolectric does not answer permission requests itself. The test grants both permissions
        // and then delivers the result by hand, using the request code and permissions from the
        // recorded request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Only three rows lie within 5000 m of the fix.
        await(() -> list(main).getRents().size() == 3);
        assertEquals(asList(3L, 1L, 2L), ids(list(main).getRents()));
        // Rent 3 sits at the fix, so its distance is 0 and it sorts first.
        assertEquals(0, list(main).getRents().get(0).distance);
        // The coordinate is sent longitude first with trailing zeros dropped: the fix 22.5480,
        // 114.0930 becomes "114.093,22.548".
        assertEquals("114.093,22.548", main.requestBean.coordinate);
        // The 5 km entry is sent as 5000 metres.
        assertEquals(Integer.valueOf(5000), main.requestBean.radius);
        assertEquals("距离(<5km)", text(main, R.id.tv_main_rent_select_distance));

        // Reopened, the picker stands on the radius in force, so submitting it unchanged keeps the filter.
        pickDistance(main, -1);
        // settle is used here rather than await because nothing should change; it lets any request
        // that the resubmit started finish before the rows are checked.
        settle();
        assertEquals(Integer.valueOf(5000), main.requestBean.radius);
        assertEquals(asList(3L, 1L, 2L), ids(list(main).getRents()));
    }

    /** No fix: the radius is shown but no request goes out and the rows stay as they were. */
    @Test
    public void distanceFilterWithoutFixMakesNoRequest() {
        // Permission is granted up front but no fix is set, so the filter has no coordinate to
        // send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MainActivity main = shenzhenMain();
        settle();
        pickDistance(main, 5);
        // Checked straight after the pick and before settle, so a call that had gone out would
        // still be counted as running.
        assertEquals(0, OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount());
        settle();
        // The radius is stored in the request bean even though nothing is sent, while the
        // coordinate stays null.
        assertNull(main.requestBean.coordinate);
        assertEquals(asList(1L, 2L, 4L, 3L, 5L, 6L), ids(list(main).getRents()));
        assertEquals("距离(<5km)", text(main, R.id.tv_main_rent_select_distance));
        assertEquals(Integer.valueOf(5000), main.requestBean.radius);
    }
}
