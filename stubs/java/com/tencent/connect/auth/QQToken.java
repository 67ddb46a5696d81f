// Stand-in for the QQ SDK's QQToken: the signed-in session and the profile that came back with the login.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {

    private String accessToken;
    private long expiresAt;
    private String openId;
    private String profileOpenId;
    private JSONObject profile;

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setProfile(String openId, JSONObject profile) {
        this.profileOpenId = openId;
        this.profile = profile;
    }

    /** The profile of the signed-in user, or null when none came back for this openid. */
    public JSONObject getProfile() {
        return isSessionValid() && openId.equals(profileOpenId) ? profile : null;
    }

    public void clear() {
        accessToken = null;
        expiresAt = 0;
        openId = null;
        profileOpenId = null;
        profile = null;
    }
}
