// Stand-in for the QQ SDK's UserInfo: answers with the profile that came back with the login.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject profile = token.getProfile();
        if (profile == null) {
            listener.onError(new UiError(100030, "not signed in", null));
        } else {
            listener.onComplete(profile);
        }
    }
}
