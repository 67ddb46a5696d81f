/*
 * Drives MainActivity under Robolectric against a local server restarted from its seed data before
 * each test. The tests check the rent list's ids after cache loads, refresh, load more, keyword
 * search, city, district and price filters, and session expiry. Each test starts with city 7
 * selected, whose seed rows SHENZHEN lists in display order. Helpers launch activities and keep
 * their controllers for teardown, publish rents straight over HTTP, and drive pickers by clicking
 * one entry per column. awaitIds polls until the list matches, then asserts, so a timeout reports
 * the actual ids.
 */
package com.jalvero.rentparking.activity;

import static com.jalvero.rentparking.TestServer.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.helper.CitySelector;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.RegionBean;
import com.jalvero.rentparking.model.RegionBeanDao;
import com.jalvero.rentparking.model.RegionBeanEx;
import com.jalvero.rentparking.model.UserInfoBean;
import com.jalvero.rentparking.widgets.RegionPickerBuilder;
import com.jalvero.rentparking.widgets.RentListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {
    /**
     * Seed row ids in the order the list shows them, not sorted; the tests compare whole ordered
     * lists.
     */
    private static final Long[] SHENZHEN = {1L, 2L, 4L, 3L, 5L, 6L};
    /**
     * Every controller from launch, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new server process per test resets its data, so rents published by one test do not
        // show up in the next.
        TestServer.restart();
        // Saved before any launch, so every test starts on city 7 even after an earlier test
        // picked another city.
        CitySelector.setSelectedRegion(new RegionBean(7L, "深圳市", "440300", 3L));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : launched) c.pause().stop().destroy();
    }

    /** Page 0 from the server; the next launch shows it from the cache, a failed refresh keeps it, a refresh brings the new rows. */
    @Test
    public void listComesFromCacheThenNetworkAndKeepsRowsOnFailure() throws Exception {
        // The first launch fills the cache for this list request. Stopping the server then means
        // the second launch can only get its rows from that cache.
        awaitIds(list(launch(MainActivity.class)), SHENZHEN);
        TestServer.stop();
        MainActivity main = launch(MainActivity.class);
        awaitIds(list(main), SHENZHEN);
        SmartRefreshLayout refresh = main.findViewById(R.id.srl_rent_list_view_refresh);
        // With the server down the refresh fails, yet the six cached rows stay and the empty hint
        // stays hidden.
        assertTrue(refresh.autoRefresh());
        await(() -> !refresh.isRefreshing());
        assertEquals(6, list(main).getRents().size());
        assertEquals(View.GONE, main.findViewById(R.id.iv_main_rent_hint).getVisibility());

        TestServer.restart();
        // After the restart the server holds only seed data plus this one new rent, whose id leads
        // the refreshed list.
        long id = publish(1);
        refresh.autoRefresh();
        awaitIds(list(main), id, 1L, 2L, 4L, 3L, 5L, 6L);
    }

    /** Load more appends page 1 without the row that slid over from page 0; a refresh replaces all by page 0. */
    @Test
    public void loadMoreAppendsNewIdsAndRefreshReplaces() throws Exception {
        // The 6 seed rows plus 25 new ones make 31. Page 0 shows 30, newest first, so the last
        // published id is row 0.
        long last = publish(25);
        MainActivity main = launch(MainActivity.class);
        RentListView list = list(main);
        await(() -> list.getRents().size() == 30);
        assertEquals(last, (long) ids(list).get(0));
        // One more rent shifts every older row down by one. Page 1 then starts with 5, which page
        // 0 already shows.
        long newest = publish(1);

        SmartRefreshLayout refresh = main.findViewById(R.id.srl_rent_list_view_refresh);
        assertTrue(refresh.autoLoadmore());
        await(() -> !refresh.isLoading());
        List<Long> ids = ids(list);
        // Page 1 now holds 5 and 6. Since 5 is already listed, only 6 is appended, giving 31
        // distinct ids that end with 5 and 6.
        assertEquals(31, new HashSet<>(ids).size());
        assertEquals(asList(5L, 6L), ids.subList(29, ids.size()));

        // Refresh drops all rows and reloads page 0, now led by the newest rent, so there are 30
        // rows again.
        refresh.autoRefresh();
        await(() -> ids(list).get(0) == newest);
        assertEquals(30, list.getRents().size());
    }

    /** The IME search key sends the keyword; clearing the box reloads without it. */
    @Test
    public void imeSearchFiltersByKeywordAndClearingReloads() {
        MainActivity main = launch(MainActivity.class);
        awaitIds(list(main), SHENZHEN);
        EditText input = main.findViewById(R.id.et_main_input);
        input.setText("地下");
        // Pressing the IME search action sends 地下 as the keyword, and only the seed rows matching
        // it remain.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitIds(list(main), 1L, 4L, 3L, 6L);
        // Emptying the box reloads on its own, without another key press.
        input.setText("");
        awaitIds(list(main), SHENZHEN);
    }

    /** A picked city has its districts saved, the filters reset and its (empty) list shown; a province with no cities only toasts. */
    @Test
    public void cityPickSavesDistrictsResetsFiltersAndReloads() {
        RegionBeanDao dao = App.getInstance().getDaoSession().getRegionBeanDao();
        // Removes regions 12, 13 and 8 from the local database, so 13 reappearing shows that the
        // city pick fetched and saved its districts.
        dao.deleteByKeyInTx(12L, 13L, 8L);
        MainActivity main = launch(MainActivity.class);
        View hint = main.findViewById(R.id.iv_main_rent_hint);
        awaitIds(list(main), SHENZHEN);
        // A price filter is set first so the city pick can be seen to reset it.
        pickFrom(main, R.id.ll_main_rent_select_price, "500~1000元/月");
        awaitIds(list(main), 1L, 4L, 3L);

        // City 6 has no seed rows, so the list is empty and the hint appears.
        pickFrom(main, R.id.ll_main_city_picker, "广东省", "广州市");
        await(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(6L, CitySelector.getSelectedRegion().id);
        assertEquals("广州市|区域|距离|价格", text(main, R.id.tv_main_city) + "|" + text(main, R.id.tv_main_rent_select_region)
                + "|" + text(main, R.id.tv_main_rent_select_distance) + "|" + text(main, R.id.tv_main_rent_select_price));
        await(() -> dao.load(13L) != null);
        assertEquals("天河区", dao.load(13L).decode().name);

        pickFrom(main, R.id.ll_main_city_picker, "广东省", "深圳市");
        awaitIds(list(main), SHENZHEN);
        assertEquals(View.GONE, hint.getVisibility());

        // Picks region 4 with only its blank second entry. The saved city and the title stay on
        // city 7.
        pickFrom(main, R.id.ll_main_city_picker, dao.load(4L).decode().name, " ");
        await(() -> ShadowToast.showedToast("该城市暂无数据"));
        assertEquals(7L, CitySelector.getSelectedRegion().id);
        assertEquals("深圳市", text(main, R.id.tv_main_city));
    }

    /** A district filters to it (second column 不限 or blank keeps it); 不限 first clears it. */
    @Test
    public void regionFilterPicksDistrictOrClears() {
        MainActivity main = launch(MainActivity.class);
        awaitIds(list(main), SHENZHEN);
        // 不限 in the second column keeps the filter on 福田区, whose seed rows are 1, 2 and 3.
        pickFrom(main, R.id.ll_main_rent_select_region, "福田区", "不限");
        awaitIds(list(main), 1L, 2L, 3L);
        assertEquals("区域(福田区)", text(main, R.id.tv_main_rent_select_region));
        // A blank second column also keeps the picked district.
        pickFrom(main, R.id.ll_main_rent_select_region, "南山区", " ");
        awaitIds(list(main), 4L, 5L, 6L);
        pickFrom(main, R.id.ll_main_rent_select_region, "不限");
        awaitIds(list(main), SHENZHEN);
        assertEquals("区域(不限)", text(main, R.id.tv_main_rent_select_region));
    }

    /** Rule: with 不限 added, the picker opens on the given region's province and city (sorted), not a row above. */
    @Test
    public void unlimitedPickerOpensOnGivenRegion() {
        // A bare Activity hosts the picker, outside MainActivity's own openers.
        Activity activity = launch(Activity.class);
        RegionBeanEx[] picked = new RegionBeanEx[2];
        Dialog before = ShadowDialog.getLatestDialog();
        new RegionPickerBuilder().setShowUnlimited(true).show(activity, new RegionBeanEx(1L), CitySelector.getSelectedRegion(),
                (city, cell) -> {
                    picked[0] = city;
                    picked[1] = cell;
                });
        await(() -> ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> picked[0] != null);
        assertEquals(3L, picked[0].id);
        assertEquals(7L, picked[1].id);
    }

    /** A price range gives the server's rows in it; 不限 clears it. */
    @Test
    public void priceFilterSendsRangeAndUnlimitedClears() {
        MainActivity main = launch(MainActivity.class);
        awaitIds(list(main), SHENZHEN);
        // Rows 2 and 5 are the seed rows priced in this range.
        pickFrom(main, R.id.ll_main_rent_select_price, "200~500元/月");
        awaitIds(list(main), 2L, 5L);
        assertEquals("价格(200~500元/月)", text(main, R.id.tv_main_rent_select_price));
        pickFrom(main, R.id.ll_main_rent_select_price, "不限");
        awaitIds(list(main), SHENZHEN);
        assertEquals("价格(不限)", text(main, R.id.tv_main_rent_select_price));
    }

    /** Session expiry: -205 shows no toast; -204 toasts the server's message, the menu logs out and the list reloads. */
    @Test
    public void expiredSessionLogsOutAndReloadsList() throws Exception {
        // Not logged in, the favorites refresh must end without the 请先登录 toast.
        SmartRefreshLayout favorites = launch(MyFavoriteActivity.class).findViewById(R.id.srl_rent_list_view_refresh);
        favorites.autoRefresh();
        await(() -> !favorites.isRefreshing());
        assertFalse(ShadowToast.showedToast("请先登录"));

        UserInfoBean user = new UserInfoBean();
        user.id = 1L;
        user.section = "expired";
        // Saved so the device counts as logged in, with a section value the server is expected to
        // reject.
        UserManager.getInstance().saveUserInfo(user);
        MainActivity main = launch(MainActivity.class);
        awaitIds(list(main), SHENZHEN);
        // Opening the menu shows the user panel, proving the app sees a logged-in user before the
        // expiry.
        main.findViewById(R.id.sdv_main_navigation_avatar).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_user_info).getVisibility());
        // The later reload is recognised by this id leading the list.
        long id = publish(1);

        // The favorites request meets the expired session, which logs out, toasts and reloads the
        // main list.
        launch(MyFavoriteActivity.class);
        awaitIds(list(main), id, 1L, 2L, 4L, 3L, 5L, 6L);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_login_view).getVisibility());
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
    }

    private <T extends Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Publishes count rents in 深圳/福田 as seed user 2, past the app; returns the last id. */
    private static long publish(int count) throws Exception {
        // Logs in seed user 2 directly over HTTP to get a section for the publish requests.
        String section = TestServer.call("user/login", "{\"type\":1,\"openid\":\"qq-openid-002\"}").getString("section");
        long id = 0;
        for (int i = 0; i < count; i++) {
            // city_id 7 puts every published rent into the default city's list, at price 500.
            id = TestServer.call("rent/publish", "{\"userId\":2,\"section\":\"" + section + "\",\"title\":\"车位" + i
                    + "\",\"type\":1,\"city_id\":7,\"region_id\":14,\"price\":500,\"coordinate\":\"114.06,22.54\"}").getLongValue("id");
        }
        return id;
    }

    /** Clicks the opener, waits for its picker, checks each column's entry in turn and submits. */
    private static void pickFrom(Activity activity, int opener, String... entries) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(opener).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Column list views are found by ids counting up from 1, and each entry is matched by
        // exact text from the top.
        for (int column = 1; column <= entries.length; column++) {
            ListView list = dialog.findViewById(column);
            int pos = 0;
            while (!entries[column - 1].equals(list.getItemAtPosition(pos))) pos++;
            // A null view is enough here; the row is picked by position and id.
            list.performItemClick(null, pos, pos);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static RentListView list(Activity activity) {
        return activity.findViewById(R.id.rlv_main_rent_list);
    }

    private static List<Long> ids(RentListView list) {
        return list.getRents().stream().map(r -> r.id).collect(Collectors.toList());
    }

    private static void awaitIds(RentListView list, Long... expected) {
        try {
            // await throws AssertionError on timeout. Catching it and calling assertEquals reports
            // the expected and actual ids instead of a bare timeout.
            await(() -> ids(list).equals(asList(expected)));
        } catch (AssertionError e) {
            assertEquals(asList(expected), ids(list));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
