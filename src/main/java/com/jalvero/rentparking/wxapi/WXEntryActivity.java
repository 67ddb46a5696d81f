/*
 * Receives WeChat's redirect after an auth request and passes the intent to the shared API object
 * held by HomeMenuPresenter, which calls back onReq or onResp. A successful SendAuth answer's code
 * is posted to the server. On a good reply the user is saved, a toast is shown and a LoginEvent is
 * posted on EventBus. onReq, a refused answer and the finished login call all close the screen.
 */
package com.jalvero.rentparking.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalvero.rentparking.activity.BaseActivity;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.LoginEvent;
import com.jalvero.rentparking.model.UserInfoBean;
import com.jalvero.rentparking.presenter.HomeMenuPresenter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to the login request of HomeMenuPresenter: a granted code logs in at the server;
 * a refused or cancelled answer only closes this screen.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // With no API object, or an intent it cannot handle, there is nothing to wait for, so the
        // screen closes at once.
        if (HomeMenuPresenter.wxApi == null || !HomeMenuPresenter.wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXEntryActivity", "onResp errCode=" + resp.errCode);
        // Only an ERR_OK SendAuth.Resp carries a usable code. Any other type or error code closes
        // the screen without a server call.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        RentApi.loginWeChat(this, ((SendAuth.Resp) resp).code, new ResultCallback<UserInfoBean>(UserInfoBean.class) {
            @Override
            public void onResult(UserInfoBean result) {
                // A failed login shows nothing here; the screen still closes in onFinish.
                if (result.isSuccess()) {
                    UserManager.getInstance().saveUserInfo(result);
                    Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new LoginEvent(result));
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and error, so the screen closes after the login
                // call whatever its outcome.
                super.onFinish();
                finish();
            }
        });
    }
}
