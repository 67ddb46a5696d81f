/*
 * Tests RentDetailActivity against a server restarted before each test, opening it as the rent
 * list does: the row bean from rent/list is serialised into the intent. The activity then fetches
 * the full detail, which the tests await on its views. They cover the visit counter, the photo
 * pager, the call permission flow, the favourite toggle, the owner's edit button and a detail
 * reply that carries no rent.
 */
package com.jalvero.rentparking.activity;

import static com.jalvero.rentparking.TestServer.await;
import static com.jalvero.rentparking.TestServer.call;
import static com.jalvero.rentparking.TestServer.login;
import static com.jalvero.rentparking.TestServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.jalvero.rentparking.model.UserInfoBean;
import com.jude.rollviewpager.RollPagerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RentDetailActivityTest extends ServerTestBase {
    /**
     * Restarted per test because tests raise the visit count, toggle favourites and delete a rent.
     */
    @Before
    public void server() throws Exception {
        TestServer.restart();
    }

    /** Opens the detail as RentAdapter does: the list row's bean as JSON under rent_detail_key. */
    static RentDetailActivity open(long id) throws Exception {
        // A page size of 50 fetches the whole list in one call so the loop can find the row by id;
        // if the id is missing, row stays null and the toString call below throws.
        JSONObject list = call("rent/list", "{\"pageSize\":50}");
        SimpleRentBean row = null;
        for (SimpleRentBean bean : list.getJSONArray("rents").toJavaList(SimpleRentBean.class)) {
            if (bean.id == id) row = bean;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentDetailActivity.class)
                .putExtra("rent_detail_key", row.toString());
        return Robolectric.buildActivity(RentDetailActivity.class, intent).setup().get();
    }

    static String text(RentDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * One JSON body with the session, the rent id and a page size, shared by favorite/is and
     * published/delete.
     */
    static String userJson(UserInfoBean u, long rentId) {
        return "{\"userId\":" + u.id + ",\"section\":\"" + u.section + "\",\"id\":" + rentId + ",\"pageSize\":50}";
    }

    /** Fields from the server's detail, visit count raised, pager page opens the photo browser. */
    @Test
    public void showsServerDetailAndBrowsesPhotos() throws Exception {
        RentDetailActivity a = open(1);
        // The count shown comes from the server's reply to this visit, and the rent/detail check
        // below confirms the server stored the same 16.
        await(() -> text(a, R.id.tv_rent_detail_visit_count).equals("16次"));
        await(() -> text(a, R.id.tv_rent_detail_simple_region).equals("深圳市福田区"));
        assertEquals("福田CBD地下车位", text(a, R.id.tv_rent_detail_title));
        assertEquals("800", text(a, R.id.tv_rent_detail_price));
        // The area is shown as a floating-point value, so 12 appears as 12.0.
        assertEquals("12.0", text(a, R.id.tv_rent_detail_area));
        assertEquals("深圳市福田区 - 福田区福华一路88号", text(a, R.id.tv_rent_detail_region));
        assertEquals("CBD核心地段，24小时保安", text(a, R.id.tv_rent_detail_desc));
        assertEquals("13800000001", text(a, R.id.tv_rent_detail_phone));
        assertEquals(16, call("rent/detail", "{\"id\":1}").getJSONObject("rent").getIntValue("visitcount"));
        // A guest sees no 编辑 and the favourite icon asks for a login.
        assertEquals(View.GONE, a.findViewById(R.id.tv_navigation_bar_right_btn).getVisibility());
        a.findViewById(R.id.iv_navigation_bar_icon).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        RollPagerView pager = a.findViewById(R.id.rpv_rent_detail);
        // Waits until the pager holds two children before clicking index 1, the position the photo
        // browser then reports.
        await(() -> pager.getChildCount() == 2);
        pager.getChildAt(1).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The browse intent is really started so the test can read which photo and position it
        // carries.
        PhotoBrowseActivity photos = Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get();
        assertEquals(1, photos.getCurrentPosition());
        assertEquals("http://pics.example/seed/r1b.jpg", photos.getCurrentPhotoInfo().originalUrl);
    }

    /** The call button asks for CALL_PHONE; a denial toasts, a grant places the call. */
    @Test
    public void callAsksPermissionThenDials() throws Exception {
        RentDetailActivity a = open(2);
        await(() -> text(a, R.id.tv_rent_detail_phone).equals("13900000002"));
        a.findViewById(R.id.iv_rent_detail_call).performClick();
        // Robolectric records the requested permission and also starts the system's permission
        // request activity, so both are checked.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        String[] perms = {Manifest.permission.CALL_PHONE};
        // No dialog answers under Robolectric, so the denial is delivered by hand with request
        // code 1.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());

        // The grant is recorded in the shadow application as well as in the result, so a
        // permission check made before dialing also passes.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(perms);
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
    }

    /** A logged-in user's favourite icon deletes then adds the rent through the server. */
    @Test
    public void favouriteToggleGoesThroughServer() throws Exception {
        UserInfoBean user = login("qq-openid-001");
        RentDetailActivity a = open(2);
        // Rent 2 starts as this user's favourite, and the state arrives from the server after
        // opening, so it is awaited.
        await(() -> a.favorited);
        View icon = a.findViewById(R.id.iv_navigation_bar_icon);
        icon.performClick();
        await(() -> !a.favorited);
        assertFalse(call("favorite/is", userJson(user, 2)).getBooleanValue("isPositive"));
        icon.performClick();
        await(() -> a.favorited);
        assertTrue(call("favorite/is", userJson(user, 2)).getBooleanValue("isPositive"));
        // Rent 2 is not this user's own rent, so the edit button stays hidden while favouriting.
        assertEquals(View.GONE, a.findViewById(R.id.tv_navigation_bar_right_btn).getVisibility());
    }

    /** The user's own rent shows 编辑, which opens PublishActivity for that rent. */
    @Test
    public void ownRentOffersEdit() throws Exception {
        login("qq-openid-001");
        RentDetailActivity a = open(3);
        TextView edit = a.findViewById(R.id.tv_navigation_bar_right_btn);
        // The edit button only appears once the detail reply shows that rent 3 belongs to the
        // logged-in user.
        await(() -> edit.getVisibility() == View.VISIBLE);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3L, next.getLongExtra("rent_id_key", 0));
    }

    /** A detail reply without a rent (cached after the rent was deleted) keeps the rent shown: its map still opens. */
    @Test
    public void replyWithoutRentKeepsShownRent() throws Exception {
        UserInfoBean user = login("qq-openid-001");
        // The first open fetches the detail while the rent still exists; settle lets those
        // requests finish before the delete.
        Intent intent = open(1).getIntent();
        settle();
        call("published/delete", userJson(user, 1));
        RentDetailActivity a = null;
        // Reopened twice with the same list bean after the delete, settling each time, so the
        // detail replies come back without a rent.
        for (int i = 0; i < 2; i++) {
            a = Robolectric.buildActivity(RentDetailActivity.class, intent).setup().get();
            settle();
        }
        // The map still opens, from the rent the activity was given in the intent.
        a.findViewById(R.id.sdv_rent_detail_map).performClick();
        assertEquals(SingleMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
