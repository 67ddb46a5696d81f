/*
 * Drives PublishActivity under Robolectric against a test server that is restarted before each
 * test. Helpers fill the form row by row: each one clicks a row, types into its dialog and idles
 * the main looper. The tests check the submit toast that names the first failing field, the SMS
 * code flow, picture picking and upload, and what the server then lists for the user. The
 * ActivityController kept in a field is destroyed after each test so the activity's timers stop.
 */
package com.jalvero.rentparking.activity;

import static com.jalvero.rentparking.TestServer.await;
import static com.jalvero.rentparking.TestServer.call;
import static com.jalvero.rentparking.TestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.PublishedChangedEvent;
import com.jalvero.rentparking.model.UserInfoBean;
import com.jalvero.rentparking.widgets.PublishItemView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The publish form row by row, code verification, pictures, submit; editing an own rent. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest extends ServerTestBase {
    /**
     * Set by open() and read by close(); it stays null when a test fails before opening the
     * activity, hence the null check there.
     */
    ActivityController<PublishActivity> controller;
    PublishActivity a;

    /**
     * Runs before every test, so rents changed or deleted by one test (rent 1 is edited and
     * deleted below) never reach the next.
     */
    @Before
    public void server() throws Exception {
        TestServer.restart();
    }

    /** Destroyed, so the code countdown's timer stops. */
    @After
    public void close() {
        if (controller != null) controller.destroy();
    }

    /**
     * setup() takes the activity through create, start and resume. A null intent gives a blank
     * form for a new rent, while an intent carrying rent_id_key loads that rent for editing. The
     * controller and activity are stored in the fields that the other helpers read.
     */
    PublishActivity open(Intent intent) {
        controller = Robolectric.buildActivity(PublishActivity.class, intent).setup();
        return a = controller.get();
    }

    PublishItemView row(int id) {
        return a.findViewById(id);
    }

    /**
     * Depth-first search that returns the first EditText in the tree, v itself included, or null
     * when there is none; the input dialog's field is reached by type rather than by id.
     */
    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        // The instanceof test in the loop condition makes a leaf view end the loop before any cast
        // to ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Taps a row and types into its input dialog. */
    void input(int rowId, String text) {
        row(rowId).performClick();
        // The row's click shows its dialog at once, so the latest dialog is the one just opened.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button, such as validation toasts and
        // subtitle updates, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The region picker (built on TaskExecutor) with the city's district at pos chosen. */
    void pickRegion(int pos) {
        // Kept so the wait below can tell the new picker apart from a dialog already shown,
        // because the picker is built off the main thread.
        Dialog before = ShadowDialog.getLatestDialog();
        row(R.id.piv_publish_region).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(1)).performItemClick(null, pos, pos);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Submits through the navigation bar's right button and returns the latest toast. A local
     * validation toast is already present on return, but a server answer has to be awaited by the
     * caller.
     */
    String submitToast() {
        a.findViewById(R.id.tv_navigation_bar_right_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Lists the user's published rents by id and session section, so the tests can check what a
     * submit stored or that nothing was stored.
     */
    static JSONArray published(UserInfoBean u) throws Exception {
        return call("published/list", "{\"userId\":" + u.id + ",\"section\":\"" + u.section + "\"}").getJSONArray("rents");
    }

    /**
     * Counts PublishedChangedEvent posts while it is registered on the default EventBus.
     */
    public static class Events {
        int published;

        @Subscribe
        public void on(PublishedChangedEvent event) {
            published++;
        }
    }

    /** A new rent through every row, the code sent/counted down/verified, pictures uploaded, submitted. */
    @Test
    public void newRentIsVerifiedUploadedAndPublished() throws Exception {
        UserInfoBean user = login("qq-openid-publisher");
        open(null);
        pickRegion(1);
        assertEquals("北京市 朝阳区", row(R.id.piv_publish_region).getSubTitle());

        row(R.id.piv_publish_coordinate).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(PickCoordinateActivity.class.getName(), pick.getComponent().getClassName());
        // The coordinate picker's answer comes back as an activity result, and the location
        // subtitle is pick_addr followed by pick_pois: 北京市朝阳区建国路 plus 国贸.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pick_lat", 39.915)
                .putExtra("pick_lng", 116.467).putExtra("pick_addr", "北京市朝阳区建国路").putExtra("pick_pois", "国贸"));
        assertEquals("北京市朝阳区建国路", row(R.id.piv_publish_coordinate).getSubTitle());
        assertEquals("北京市朝阳区建国路国贸", row(R.id.piv_publish_location).getSubTitle());

        input(R.id.piv_publish_area, "15");
        input(R.id.piv_publish_price, "700");
        input(R.id.piv_publish_title, "国贸地下车位");
        input(R.id.piv_publish_contacts, "张先生");

        row(R.id.piv_publish_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        // Checking both the weekday day and night boxes yields the full range 0:00~24:00 shown in
        // the subtitle.
        time.findViewById(R.id.cb_dialog_rent_weekday_day).performClick();
        time.findViewById(R.id.cb_dialog_rent_weekday_night).performClick();
        assertEquals("工作日  0:00~24:00", row(R.id.piv_publish_time).getSubTitle());
        time.findViewById(R.id.iv_dialog_rent_close).performClick();
        assertFalse(time.isShowing());

        a.findViewById(R.id.iv_publish_pics).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        File picked = File.createTempFile("pic", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(a.picAdapter.getImageUrls().get(0).startsWith("file://"));

        String phone = "13711112222";
        input(R.id.piv_publish_phone, phone);
        PublishItemView code = row(R.id.piv_publish_code);
        // Typing a phone reveals the code row; in the edit test the loaded phone leaves that row
        // GONE.
        assertEquals(View.VISIBLE, code.getVisibility());
        TextView send = row(R.id.piv_publish_phone).findViewById(R.id.tv_publish_item_btn);
        assertEquals("获取验证码", send.getText().toString());
        send.performClick();
        // The first tap sends the code and starts a countdown at 60 seconds.
        await(() -> send.getText().toString().equals("60秒后可重发"));
        // Tapped again during the countdown, and the outbox check below expects exactly one code,
        // so this tap sends nothing.
        send.performClick();
        await(() -> send.getText().toString().equals("59秒后可重发"));
        // The test server's outbox for this phone holds the codes sent to it; the single code is
        // typed in and then verified through the server.
        JSONArray codes = call("sms/outbox?phone=" + phone, null).getJSONArray("codes");
        assertEquals(1, codes.size());
        input(R.id.piv_publish_code, codes.getString(0));
        await(() -> "验证码正确".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) a.findViewById(R.id.et_publish_des)).setText("近地铁");
        // Registered only around the submit and unregistered in finally, so a failing await cannot
        // leave the subscriber on the shared default bus and earlier posts are not counted.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            submitToast();
            await(() -> a.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.published);
        // A publish with a verified phone also stores that phone on the logged-in user.
        assertEquals(phone, UserManager.getInstance().getUserInfo().phone);

        JSONObject rent = published(user).getJSONObject(0);
        assertEquals("国贸地下车位", rent.getString("title"));
        assertEquals(700, rent.getIntValue("price1"));
        assertEquals(15, rent.getIntValue("area"));
        assertEquals(10, rent.getIntValue("region_id"));
        assertEquals(5, rent.getIntValue("city_id"));
        assertEquals("工作日", rent.getString("tentweek"));
        assertEquals("0:00~24:00", rent.getString("renttime"));
        assertEquals("北京市朝阳区建国路国贸", rent.getString("location"));
        assertEquals("近地铁", rent.getString("desc"));
        assertEquals(39.915, rent.getDoubleValue("latitude"), 1e-9);
        assertTrue(rent.getJSONArray("pics").getString(0).startsWith("uploads/"));
    }

    /** An own rent loads into the form; unchanged it is refused, changed it is saved. */
    @Test
    public void editOwnRentRefusesUnchangedForm() throws Exception {
        UserInfoBean user = login("qq-openid-001");
        // Opens rent 1 for editing; its fields arrive asynchronously, hence the awaits before any
        // assertion.
        open(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("rent_id_key", 1L));
        await(() -> "福田CBD地下车位".equals(row(R.id.piv_publish_title).getSubTitle()));
        await(() -> "深圳市福田区".equals(row(R.id.piv_publish_region).getSubTitle()));
        assertEquals("800", row(R.id.piv_publish_price).getSubTitle());
        assertEquals("每天  0:00~24:00", row(R.id.piv_publish_time).getSubTitle());
        assertEquals(View.GONE, row(R.id.piv_publish_code).getVisibility());

        // With nothing changed, the first submit is refused locally with a toast and the activity
        // stays open.
        assertEquals("未作任何更改，不必重新发布", submitToast());
        input(R.id.piv_publish_price, "900");
        submitToast();
        await(() -> a.isFinishing());
        JSONObject rent = call("rent/detail", "{\"id\":1}").getJSONObject("rent");
        assertEquals(900, rent.getIntValue("price1"));
        assertEquals("福田CBD地下车位", rent.getString("title"));
        // The edit updates rent 1 in place, so the user's count of published rents stays at 4.
        assertEquals(4, published(user).size());
    }

    /** Rules: each required field's message in order, the input checks, and a wrong code refused. */
    @Test
    public void validationNamesEachMissingField() throws Exception {
        UserInfoBean user = login("qq-openid-rules");
        open(null);
        // Each submit names only the first failing check, so the order of the messages below fixes
        // the order in which the activity validates.
        assertEquals("请选择区域", submitToast());
        pickRegion(0);
        assertEquals("请输入地段", submitToast());
        // A one-character location is refused inside the dialog with its own toast, so the next
        // submit still asks for it.
        input(R.id.piv_publish_location, "a");
        assertEquals("输入字符数过少", ShadowToast.getTextOfLatestToast());
        input(R.id.piv_publish_location, "东城");
        assertEquals("请输入面积", submitToast());
        // An empty area is refused by the dialog as not a number.
        input(R.id.piv_publish_area, "");
        assertEquals("请输入正确数字", ShadowToast.getTextOfLatestToast());
        input(R.id.piv_publish_area, "8");
        assertEquals("请输租金", submitToast());
        // A price of 0 gets past the dialog, but the submit still treats it as missing.
        input(R.id.piv_publish_price, "0");
        assertEquals("请输租金", submitToast());
        input(R.id.piv_publish_price, "300");
        assertEquals("请输入标题", submitToast());
        input(R.id.piv_publish_title, "车位");
        assertEquals("请输入联系人", submitToast());
        input(R.id.piv_publish_contacts, "张");
        assertEquals("请输入手机号", submitToast());
        // This 11-digit number is refused by the dialog's phone check, so the next input must be a
        // valid one.
        input(R.id.piv_publish_phone, "12345678901");
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        input(R.id.piv_publish_phone, "13711113333");
        assertEquals("请获取并输入正确验证码", submitToast());
        // A wrong code gets an error toast from the server, and the submit then still asks for a
        // correct code; nothing is published.
        input(R.id.piv_publish_code, "000000");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请获取并输入正确验证码", submitToast());
        assertFalse(a.isFinishing());
        assertEquals(0, published(user).size());
    }

    /** Rejected after its pictures went up (the rent was deleted meanwhile), a submit can be sent again. */
    @Test
    public void rejectedSubmitWithPicturesCanBeRetried() throws Exception {
        UserInfoBean user = login("qq-openid-001");
        // Edits rent 1 and adds a picture, so the submit has to upload before it saves.
        open(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("rent_id_key", 1L));
        await(() -> "福田CBD地下车位".equals(row(R.id.piv_publish_title).getSubTitle()));
        a.findViewById(R.id.iv_publish_pics).performClick();
        File picked = File.createTempFile("pic", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The rent is deleted at the server, so the save fails after the picture upload has
        // already succeeded.
        call("published/delete", "{\"userId\":" + user.id + ",\"section\":\"" + user.section + "\",\"id\":1}");
        // Two rounds with the toast reset each time: the second await passes only if the second
        // submit reaches the server again rather than being blocked by state left from the first.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            submitToast();
            await(() -> ShadowToast.showedToast("出租信息不存在"));
        }
    }
}
