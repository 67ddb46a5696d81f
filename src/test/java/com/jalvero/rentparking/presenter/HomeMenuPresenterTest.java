/*
 * Exercises the main screen's drawer: QQ and WeChat login, nickname and avatar changes, logout, an
 * expired session and the menu rows. Each test builds MainActivity after logging out any QQ
 * session, opens the drawer with an avatar tap and tears the activity down afterwards. Helpers
 * play the QQ app by answering its login intent, and build the intent WeChat's SDK would deliver,
 * then await UserManager. The server is restarted only once for the class, so each QQ login uses
 * its own openid.
 */
package com.jalvero.rentparking.presenter;

import static com.jalvero.rentparking.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.activity.MainActivity;
import com.jalvero.rentparking.activity.MyFavoriteActivity;
import com.jalvero.rentparking.activity.MyHistoryActivity;
import com.jalvero.rentparking.activity.MyPublishActivity;
import com.jalvero.rentparking.activity.PublishActivity;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.UserInfoBean;
import com.jalvero.rentparking.wxapi.WXEntryActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuPresenterTest extends ServerTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Server state such as newly created users persists across the tests of this class, which is
     * why every QQ login uses a distinct openid.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.restart();
    }

    /** MainActivity with its drawer opened by the avatar; no QQ session left from an earlier test. */
    @Before
    public void openDrawer() {
        Context app = RuntimeEnvironment.getApplication();
        // Logging out of QQ first keeps a session saved by an earlier test from starting the
        // drawer logged in.
        Tencent.createInstance("YOUR_QQ_APP_ID", app).logout(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The tap only starts the drawer's slide; qqLoginShowsUserInDrawer draws frames to
        // complete it.
        main.findViewById(R.id.sdv_main_navigation_avatar).performClick();
    }

    @After
    public void close() {
        // Pause and stop come before destroy, so the activity ends through the full lifecycle.
        controller.pause().stop().destroy();
    }

    /** QQ: one avatar tap opens the drawer; the button starts QQ, its answer logs in at the server, the drawer shows the user. */
    @Test
    public void qqLoginShowsUserInDrawer() throws Exception {
        View decor = main.getWindow().getDecorView();
        // An offscreen canvas the size of the decor view, so the drawer's animation can be drawn
        // without a screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten frames 100 ms apart give the slide one second of looper time.
        for (int frame = 0; frame < 10; frame++) {
            // The slide advances as frames are drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.dl_main)).isDrawerOpen(Gravity.LEFT));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_login_view).getVisibility());
        // Logged out, the menu has four rows; a login adds a fifth, the logout row at position 4.
        assertEquals(4, rows().getAdapter().getItemCount());

        // All three QQ picture keys are set, and figureurl_qq_2 wins as the first in the order.
        UserInfoBean user = qqLogin("qq-new-1", new JSONObject().put("nickname", "小李")
                .put("figureurl_qq_2", "http://q/qq2").put("figureurl_qq_1", "http://q/qq1").put("figureurl", "http://q/0"));
        assertEquals("小李", user.nick);
        assertEquals("http://q/qq2", user.avatar);
        // Type 1 is what a QQ login stores; the WeChat test expects 2.
        assertEquals(1, user.type);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_user_info).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_menu_login_view).getVisibility());
        assertEquals("小李", ((TextView) main.findViewById(R.id.tv_menu_name)).getText().toString());
        assertEquals("http://q/qq2", imageOf(R.id.sdv_menu_avatar));
        assertEquals("http://q/qq2", imageOf(R.id.sdv_main_navigation_avatar));
        assertEquals(5, rows().getAdapter().getItemCount());
    }

    /** The avatar is the first non-empty of figureurl_qq_2, figureurl_qq_1, figureurl_2, figureurl_1, figureurl. */
    @Test
    public void qqAvatarSkipsMissingAndEmptyKeysInOrder() throws Exception {
        // figureurl_qq_2 is missing and figureurl_qq_1 is empty, so the search takes figureurl_2
        // even though figureurl_1 and figureurl are also set.
        UserInfoBean user = qqLogin("qq-new-2", new JSONObject().put("nickname", "n").put("figureurl_qq_1", "")
                .put("figureurl", "http://q/0").put("figureurl_1", "http://q/1").put("figureurl_2", "http://q/2"));
        assertEquals("http://q/2", user.avatar);
    }

    @Test
    public void weChatButtonWithoutWeChatSaysNotInstalled() {
        // No WeChat app is installed under Robolectric, so the button toasts and starts nothing.
        main.findViewById(R.id.btn_menu_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** WeChat: WeChat's granted answer to WXEntryActivity logs in at the server and the drawer shows the user. */
    @Test
    public void weChatAnswerLogsInAndFinishes() {
        // WXEntryActivity receives an ERR_OK answer built by weChatAnswer; it logs in at the
        // server and then finishes, which is awaited.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK))
                .setup().get();
        await(entry::isFinishing);
        UserInfoBean user = UserManager.getInstance().getUserInfo();
        // The answer's code logs in user 3 in the server's data.
        assertEquals(3L, (long) user.id);
        assertEquals(2, user.type);
        // The drawer is updated through the main looper after the entry activity is done, so the
        // looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信用户", ((TextView) main.findViewById(R.id.tv_menu_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_user_info).getVisibility());
    }

    @Test
    public void refusedOrCancelledWeChatAnswerLogsNobodyIn() {
        // Denied and cancelled answers carry no code. The entry activity finishes at once, and
        // half a second of looper time shows that no login arrives late.
        for (int code : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(code)).setup().get();
            assertTrue(entry.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(UserManager.getInstance().isLoggedIn());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_login_view).getVisibility());
    }

    /** Nickname: the name opens the input dialog; the confirmed name is updated at the server, shown and saved. */
    @Test
    public void nicknameChangeThroughDialog() throws Exception {
        UserInfoBean user = qqLogin("qq-new-3", new JSONObject().put("nickname", "旧名"));
        main.findViewById(R.id.tv_menu_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by type, since it is not reached by id here.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("新名字");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "新名字".equals(UserManager.getInstance().getUserInfo().nick));
        assertEquals("新名字", ((TextView) main.findViewById(R.id.tv_menu_name)).getText().toString());
        // user/info confirms the server stored the new name, not just the drawer showing it.
        assertEquals("新名字", TestServer.call("user/info", session(user)).getString("nick"));
    }

    /** Avatar: the picker's picture is uploaded, set at the server, saved and shown. */
    @Test
    public void avatarChangeThroughPickerAndUpload() throws Exception {
        UserInfoBean user = qqLogin("qq-new-4", new JSONObject().put("nickname", "a"));
        main.findViewById(R.id.sdv_menu_avatar).performClick();
        // The avatar tap starts the picture picker for a result with PictureConfig.CHOOSE_REQUEST.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(PictureConfig.CHOOSE_REQUEST, picker.requestCode);
        File picture = new File(main.getCacheDir(), "pick.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload runs off the main thread, and the relative uploads/ path it returns becomes
        // the avatar.
        await(() -> UserManager.getInstance().getUserInfo().avatar.startsWith("uploads/"));
        String path = UserManager.getInstance().getUserInfo().avatar;
        assertEquals(path, TestServer.call("user/info", session(user)).getString("avatar"));
        // The drawee shows the relative path under the image host's prefix.
        assertEquals("http://images.example/" + path, imageOf(R.id.sdv_menu_avatar));
    }

    /** Logout: the last row ends the server session and the QQ session, clears the user, shows the login view. */
    @Test
    public void logoutRowLogsOut() throws Exception {
        UserInfoBean user = qqLogin("qq-new-5", new JSONObject().put("nickname", "b"));
        // Row 4 is the logout row, which only exists while a user is logged in.
        clickRow(4);
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Logging out also ends the QQ SDK's session.
        assertFalse(Tencent.createInstance("YOUR_QQ_APP_ID", main).isSessionValid());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_login_view).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_menu_user_info).getVisibility());
        assertEquals(4, rows().getAdapter().getItemCount());
        // The old session is checked at the server by awaiting user/info until it answers -204.
        await(() -> call("user/info", session(user)).getIntValue("errorCode") == -204);
    }

    /** A dead session (-204) on any call logs the drawer out. */
    @Test
    public void expiredSessionLogsDrawerOut() throws Exception {
        UserInfoBean user = qqLogin("qq-new-6", new JSONObject().put("nickname", "c"));
        // Ends the session at the server without the app knowing, so the app's next call gets
        // -204.
        TestServer.call("user/logout", session(user));
        main.findViewById(R.id.tv_menu_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("x");
        // The nickname update is the call that meets the dead session, and the app then logs
        // itself out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !UserManager.getInstance().isLoggedIn());
        // Idling runs the drawer's posted update before the login view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu_login_view).getVisibility());
        assertEquals(4, rows().getAdapter().getItemCount());
    }

    /** Menu rows: with a user each row opens its screen. */
    @Test
    public void menuRowsOpenTheirScreensWhenLoggedIn() throws Exception {
        qqLogin("qq-new-7", new JSONObject().put("nickname", "d"));
        // Rows 0 to 3 open these screens in this order.
        Class<?>[] screens = {MyFavoriteActivity.class, MyHistoryActivity.class, MyPublishActivity.class, PublishActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickRow(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void menuRowsRefuseWithoutLogin() {
        for (int i = 0; i < 4; i++) {
            // Reset each round so the assertion sees this row's toast rather than the previous
            // row's.
            ShadowToast.reset();
            clickRow(i);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    /** Clicks the QQ button and plays the QQ app: answers the login request with the openid, token and profile. */
    private UserInfoBean qqLogin(String openid, JSONObject profile) throws Exception {
        main.findViewById(R.id.btn_menu_qq).performClick();
        // The QQ SDK launches the QQ app for a result with request code 11101; answering that
        // intent drives the SDK's login listener.
        ShadowActivity.IntentForResult qq = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11101, qq.requestCode);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        // The caller's profile doubles as QQ's answer, with the access token, expiry and openid
        // added to it.
        profile.put("access_token", "T").put("expires_in", "7776000").put("openid", openid);
        shadowOf(main).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", profile.toString()));
        // Waits for the server login, then idles so the drawer already shows the user when the
        // helper returns.
        await(() -> UserManager.getInstance().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        return UserManager.getInstance().getUserInfo();
    }

    /** The intent WeChat sends back to <package>.wxapi.WXEntryActivity, built by the SDK's own sender as WeChat. */
    private Intent weChatAnswer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Only an ERR_OK answer carries a code.
        resp.code = errCode == 0 ? "seed-code-3" : null;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        args.launchMode = 1;
        Intent[] sent = {null};
        // The wrapper reports WeChat's package name to the SDK's sender and captures the intent it
        // would start, so the test can hand that intent to WXEntryActivity.
        MMessageActV2.send(new ContextWrapper(main) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        return sent[0];
    }

    private static String session(UserInfoBean user) {
        return "{\"userId\":" + user.id + ",\"section\":\"" + user.section + "\"}";
    }

    /**
     * Wraps TestServer.call for use inside await lambdas, which cannot throw checked exceptions;
     * any failure is rethrown as an AssertionError.
     */
    private static com.alibaba.fastjson.JSONObject call(String path, String body) {
        try {
            return TestServer.call(path, body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.rv_menu_list);
    }

    /**
     * The list is measured and laid out by hand at 480 by 1600, so view holders exist for the
     * clicked positions; without a layout, findViewHolderForAdapterPosition would return null.
     */
    private void clickRow(int position) {
        RecyclerView rv = rows();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Returns the drawee's image URI as text, or null when no image is set.
     */
    private String imageOf(int id) {
        Uri uri = ((SimpleDraweeView) main.findViewById(id)).getImageUri();
        return uri == null ? null : uri.toString();
    }

    /**
     * Depth-first search that returns the first view of the given type in the tree, view itself
     * included, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
