// Stand-in for the QQ SDK's Tencent (QQ sign-in): login starts the QQ app for result 11101; the
// result intent carries the login JSON in the extra "key_response" (access_token, expires_in,
// openid and the profile fields), which handleResultData hands to the listener and keeps as the
// profile for UserInfo.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static Tencent instance;

    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.action.LOGIN")
                .setPackage("com.tencent.mobileqq")
                .putExtra("client_id", appId)
                .putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, 11101);
        } catch (ActivityNotFoundException e) {
            // Unlike the QQ SDK, which falls back to a web login, this stub reports an error when
            // QQ is absent.
            listener.onError(new UiError(-1, "QQ is not installed", e.toString()));
        }
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
            // Unlike the SDK, which fetches the profile over the network, this stub keeps the
            // login JSON without its token fields as the profile that UserInfo answers with.
            JSONObject profile = new JSONObject(response);
            profile.remove("access_token");
            profile.remove("expires_in");
            String openId = (String) profile.remove("openid");
            if (instance != null) instance.token.setProfile(openId, profile);
        } catch (JSONException | ClassCastException e) {
            listener.onError(new UiError(-4, "bad login response", response));
            return false;
        }
        listener.onComplete(json);
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.clear();
    }
}
