/*
 * Drives the home screen's navigation menu: it inflates a stub, fills a list of menu entries, and
 * switches between a login panel and a user panel based on UserManager's stored login state. QQ
 * login runs in steps: tencent.login, then the SDK result through onActivityResult into
 * qqLoginListener, then loadQqUserInfo fetches the profile and RentApi.login registers the user
 * before a LoginEvent is posted on EventBus. A logged-in user can pick a new avatar, which comes
 * back through onActivityResult, is uploaded by ImageUploader and saved with
 * RentApi.updateUserInfo, or can edit the nickname in an input dialog. init has to run first,
 * because the views, adapter, item list and context it sets are used unchecked elsewhere; QQ and
 * avatar results reach this class only when the owning activity calls onActivityResult.
 */
package com.jalvero.rentparking.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.listener.ItemClickListener;
import com.jalvero.rentparking.activity.MyFavoriteActivity;
import com.jalvero.rentparking.activity.MyHistoryActivity;
import com.jalvero.rentparking.activity.MyPublishActivity;
import com.jalvero.rentparking.activity.PublishActivity;
import com.jalvero.rentparking.adapter.MenuAdapter;
import com.jalvero.rentparking.helper.ImageLoader;
import com.jalvero.rentparking.helper.ImageUploader;
import com.jalvero.rentparking.helper.InputDialog;
import com.jalvero.rentparking.helper.Md5Util;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.LoginEvent;
import com.jalvero.rentparking.model.LoginRequestBean;
import com.jalvero.rentparking.model.MenuItemBean;
import com.jalvero.rentparking.model.UserInfoBean;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HomeMenuPresenter {
    /**
     * Stays null if createInstance throws, which is why each use of it checks for null first.
     */
    Tencent tencent;

    /**
     * showUserInfo and showLoginView make one of these two panels visible and the other invisible.
     */
    View loginView;
    View userInfoView;

    /**
     * Found in the activity rather than in the inflated stub, so the navigation header avatar
     * changes together with the menu avatar.
     */
    SimpleDraweeView avatarView;
    MenuAdapter menuAdapter;
    /**
     * Backing list shared with menuAdapter; positions 0 to 3 are fixed, and logoutItem sits at
     * position 4 only while a user is shown, which is the order the click switch in init relies
     * on.
     */
    List<MenuItemBean> menuItems;

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so the next
     * showProgress builds a new HUD.
     */
    KProgressHUD progressHud;
    /**
     * Public and static, so it can be reached without this instance; the WeChat authorization
     * response is not handled in this class.
     */
    public static IWXAPI wxApi;

    /**
     * Context of the inflated root, kept for toasts, API calls and uploads made later from
     * asynchronous callbacks.
     */
    Context context;

    /**
     * Returns early when the stub is null or inflates to null, leaving every field null, so later
     * calls to showUserInfo, showLoginView or logout would fail.
     */
    public void init(ViewStub viewStub) {
        if (viewStub == null) {
            return;
        }

        View root = viewStub.inflate();
        if (root == null) {
            return;
        }
        context = root.getContext();

        try {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", root.getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginView = root.findViewById(R.id.rl_menu_login_view);
        userInfoView = root.findViewById(R.id.rl_menu_user_info);
        // The cast requires the stub's context to be an Activity.
        avatarView = ((Activity) root.getContext()).findViewById(R.id.sdv_main_navigation_avatar);

        final RecyclerView rv = root.findViewById(R.id.rv_menu_list);
        rv.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false));
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItemBean(R.mipmap.ic_menu_favourite, "我的收藏"));
        menuItems.add(new MenuItemBean(R.mipmap.ic_menu_history, "历史记录"));
        menuItems.add(new MenuItemBean(R.mipmap.ic_menu_drafts, "我的发布"));
        menuItems.add(new MenuItemBean(R.mipmap.ic_menu_write, "发布信息"));
        menuAdapter = new MenuAdapter(menuItems);
        menuAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                Intent it = null;
                // The position is an index into menuItems: tapping the fourth row (position 3)
                // opens PublishActivity only when logged in; otherwise checkLoggedIn shows a
                // toast, it stays null and nothing starts. Position 4 exists only after
                // showUserInfo has added logoutItem.
                switch (position) {
                case 0:
                    if (checkLoggedIn(view.getContext())) {
                        it = new Intent(view.getContext(), MyFavoriteActivity.class);
                    }
                    break;
                case 1:
                    if (checkLoggedIn(view.getContext())) {
                        it = new Intent(view.getContext(), MyHistoryActivity.class);
                    }
                    break;
                case 2:
                    if (checkLoggedIn(view.getContext())) {
                        it = new Intent(view.getContext(), MyPublishActivity.class);
                    }
                    break;
                case 3:
                    if (checkLoggedIn(view.getContext())) {
                        it = new Intent(view.getContext(), PublishActivity.class);
                    }
                    break;
                case 4:
                    logout();
                    break;
                }
                if (it != null) {
                    view.getContext().startActivity(it);
                }
            }
        });
        rv.setAdapter(menuAdapter);

        root.findViewById(R.id.btn_menu_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginQq(v.getContext());
            }
        });
        root.findViewById(R.id.btn_menu_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWechat(v.getContext());
            }
        });

        // Chooses the starting panel from the stored login state, which also decides whether the
        // logout entry is present.
        if (UserManager.getInstance().isLoggedIn()) {
            showUserInfo(UserManager.getInstance().getUserInfo());
        } else {
            showLoginView();
        }

        // Runs after the views are built and creates wxApi, which loginWechat checks for null.
        registerWechat(root.getContext());
    }

    private void registerWechat(Context context) {
        // The static field outlives the activity, so it holds the application context.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Assumes registerWechat has already run through init; otherwise wxApi is null.
     */
    public void unregisterWechat() {
        wxApi.unregisterApp();
    }

    /**
     * Only closes the progress HUD so no dialog outlives the activity.
     */
    public void release() {
        dismissProgress();
    }

    /**
     * The two result checks are separate ifs rather than an else chain, and each requires
     * RESULT_OK, so cancelled requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("HomeMenuPresenter", "QQLogin onActivityResult requestCode=" + requestCode
                + " resultCode=" + resultCode);
        // 11101: QQ login request
        if (requestCode == 11101
                && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, qqLoginListener);
        }
        // The progress HUD appears before the selection is checked; uploadCallback dismisses it on
        // every upload outcome.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            showProgress("正在提交...");
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // Reads the compressed path because showUserInfo's picker request sets
                // compress(true); only the first entry is used, matching maxSelectNum(1).
                String url = selectList.get(0).getCompressPath();
                List<String> list = new ArrayList<>();
                list.add(url);
                ImageUploader.getInstance().upload(context, list, uploadCallback);
            }
        }
    }

    /**
     * The progress HUD is shown before the installation check and before the request is sent.
     */
    private void loginWechat(Context context) {
        showProgress(null);
        Log.i("WXEntryActivity", "onClick");
        if (wxApi != null) {
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
            Log.i("WXEntryActivity", "sendReq");
        }
    }

    /**
     * Login starts only when no valid session exists; the result returns through onActivityResult,
     * handleResultData and qqLoginListener.
     */
    private void loginQq(Context context) {
        showProgress(null);

        if (tencent != null) {
            if (!tencent.isSessionValid()) {
                Log.i("HomeMenuPresenter", "Start QQLogin");
                tencent.login((Activity) context, "all", qqLoginListener);
            }
        }
    }

    /**
     * Reads the token, expiry and openid from the SDK's JSON. If any of them is empty the token is
     * not stored, but loadQqUserInfo is still called and then does nothing because the session is
     * not valid. A missing key throws, and the catch below logs it.
     */
    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.i("HomeMenuPresenter", "QQLogin onComplete");
            try {
                JSONObject response = (JSONObject)o;
                String token = response.getString("access_token");
                String expiresIn = response.getString("expires_in");
                String openId = response.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)
                        && tencent != null) {
                    tencent.setAccessToken(token, expiresIn);
                    tencent.setOpenId(openId);
                }
                loadQqUserInfo(context, openId);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("HomeMenuPresenter", "QQLogin onComplete e=" + e);
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.i("HomeMenuPresenter", "QQLogin onError errorCode=" + uiError.errorCode
                        + " errorMessage=" + uiError.errorMessage + " errorDetail=" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.i("HomeMenuPresenter", "QQLogin onCancel");
        }
    };

    /**
     * Does nothing when there is no context, the context is not an Activity, or the activity is
     * finishing, so the dialog never attaches to a dead window; a null label shows the spinner
     * alone.
     */
    private void showProgress(String string) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        if (((Activity)context).isFinishing()) {
            return;
        }

        // A dim amount of 0 leaves the screen behind undimmed, and setCancellable lets the user
        // close the HUD with back.
        if (progressHud == null){
            progressHud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.0f);
        }
        progressHud.setLabel(string).show();
    }

    /**
     * Dropping the reference after dismissing means a later showProgress never reuses a HUD bound
     * to an old window.
     */
    private void dismissProgress() {
        if (progressHud != null) {
            if (progressHud.isShowing()) {
                progressHud.dismiss();
            }
            progressHud = null;
        }
    }

    /**
     * Second step of QQ login: with a valid session it requests the profile, builds a
     * LoginRequestBean that uses the nickname as both name and nick, and sends it with the openid
     * to RentApi.login. On the server result it saves the user, shows a toast, posts a LoginEvent
     * and reports the sign-in to analytics with an MD5 of the openid. This method does not switch
     * the menu panels itself.
     */
    private void loadQqUserInfo(final Context context, final String openId) {
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError uiError) {
                    Log.i("HomeMenuPresenter", "QQInfo onError errorCode=" + uiError.errorCode
                                + " errorMessage=" + uiError.errorMessage + " errorDetail=" + uiError.errorDetail);
                }

                @Override
                public void onComplete(Object o) {
                    Log.i("HomeMenuPresenter", "QQLogin onComplete response=" + o);
                    try {
                        JSONObject response = (JSONObject)o;
                        String avatar = getAvatarUrl(response);
                        String nick = response.getString("nickname");

                        LoginRequestBean requestBean = new LoginRequestBean();
                        requestBean.avatar = avatar;
                        requestBean.name = nick;
                        requestBean.nick = nick;
                        requestBean.openid = openId;
                        requestBean.type = 1;

                        RentApi.login(context, requestBean, new ResultCallback<UserInfoBean>(UserInfoBean.class) {
                            @Override
                            public void onResult(UserInfoBean result) {
                                UserManager.getInstance().saveUserInfo(result);
                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

                                EventBus.getDefault().post(new LoginEvent(result));
                                MobclickAgent.onProfileSignIn("QQ", Md5Util.md5(result.openid));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("HomeMenuPresenter", "QQInfo onComplete e=" + e);
                    }
                }

                @Override
                public void onCancel() {
                    Log.i("HomeMenuPresenter", "QQInfo onCancel");
                }
            };
            UserInfo info = new UserInfo(context, tencent.getQQToken());
            info.getUserInfo(listener);
        }
    }

    /**
     * Tries the keys in the listed order and returns the first non-empty value; for example, if
     * figureurl_qq_2 is absent (readString gives null) and figureurl_qq_1 is set, that URL is
     * returned. Returns null when none is set.
     */
    private String getAvatarUrl(JSONObject response) {
        String[] keys = new String[]{"figureurl_qq_2", "figureurl_qq_1", "figureurl_2", "figureurl_1", "figureurl"};
        for (String key : keys) {
            String url = readString(response, key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Turns a missing key into null instead of an exception, so getAvatarUrl can move on to the
     * next key.
     */
    private String readString(JSONObject response, String key) {
        try {
            return response.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Guards all four fixed menu entries; it shows a toast and returns false when no user is
     * stored.
     */
    private boolean checkLoggedIn(Context context) {
        if (!UserManager.getInstance().isLoggedIn()) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Loads the avatar into both the menu view and the header view at their own dimension sizes.
     * The contains check keeps repeated calls from adding logoutItem twice, and the click
     * listeners are replaced on each call.
     */
    public void showUserInfo(UserInfoBean data) {
        loginView.setVisibility(View.INVISIBLE);
        userInfoView.setVisibility(View.VISIBLE);

        final SimpleDraweeView avatarView = userInfoView.findViewById(R.id.sdv_menu_avatar);
        final TextView nameView = userInfoView.findViewById(R.id.tv_menu_name);
        ImageLoader.loadImage(avatarView, data.getAvatar(), R.dimen.d_menu_avatar_size, R.dimen.d_menu_avatar_size);
        ImageLoader.loadImage(this.avatarView, data.getAvatar(), R.dimen.d_main_navigation_avatar_size,
                R.dimen.d_main_navigation_avatar_size);
        nameView.setText(data.nick);
        if (!menuItems.contains(logoutItem)) {
            menuItems.add(logoutItem);
            menuAdapter.notifyDataSetChanged();
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-image picker without the camera; the result returns to
                // onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create((Activity) v.getContext()).openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1).isCamera(false).compress(true).forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Input is capped at 16 characters and empty text is ignored; the stored nick and
                // the label change only after the server reports success.
                InputDialog.showInputDialog(v.getContext(), "请输入昵称", 16, InputType.TYPE_CLASS_TEXT, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(final String text) {
                        if (!TextUtils.isEmpty(text)) {
                            RentApi.updateUserInfo(v.getContext(), text, null, new ResultCallback<BaseResult>(BaseResult.class) {
                                @Override
                                public void onResult(BaseResult result) {
                                    if (result.isSuccess()) {
                                        UserManager.getInstance().setNick(text);
                                        nameView.setText(text);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Reverses showUserInfo; removing logoutItem drops position 4 from the list, so the logout
     * case in init can no longer be reached.
     */
    private void showLoginView() {
        loginView.setVisibility(View.VISIBLE);
        userInfoView.setVisibility(View.INVISIBLE);
        avatarView.setImageURI("");
        if (menuItems.contains(logoutItem)) {
            menuItems.remove(logoutItem);
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One shared instance is added by showUserInfo and removed by showLoginView.
     */
    MenuItemBean logoutItem = new MenuItemBean(R.mipmap.ic_menu_logout, "退出登录");

    /**
     * The login check runs before UserManager is cleared, so the server logout is sent only for a
     * stored user; after clear it would always be skipped. The QQ session is ended no matter what.
     */
    public void logout() {
        if (tencent != null) {
            tencent.logout(context);
        }
        if (UserManager.getInstance().isLoggedIn()) {
            RentApi.logout(context);
        }
        UserManager.getInstance().clear();
        showLoginView();
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Receives the upload result for the avatar: it takes the first URL, saves it on the server,
     * and on success stores it locally and posts a LoginEvent with the refreshed user info. The
     * progress HUD is dismissed on both the result path and the error path.
     */
    ImageUploader.UploadCallback uploadCallback = new ImageUploader.UploadCallback() {
        @Override
        public void onSuccess(List<String> urls) {
            if (urls == null || urls.isEmpty()) {
                return;
            }
            final String url = urls.get(0);
            RentApi.updateUserInfo(context, null, url, new ResultCallback<BaseResult>(BaseResult.class) {
                @Override
                public void onResult(BaseResult data) {
                    if (data.isSuccess()) {
                        UserManager.getInstance().setAvatar(url);
                        EventBus.getDefault().post(new LoginEvent(UserManager.getInstance().getUserInfo()));
                    }
                    dismissProgress();
                }

                @Override
                public void onError(Response<BaseResult> response) {
                    super.onError(response);
                    dismissProgress();
                }
            });
        }

        @Override
        public void onFailure() {
            dismissProgress();
            Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
            Log.i("HomeMenuPresenter", "UploadPics onFailed");
        }
    };
}
