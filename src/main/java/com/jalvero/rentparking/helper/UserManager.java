package com.jalvero.rentparking.helper;

import com.jalvero.rentparking.model.UserInfoBean;

/**
 * The logged-in user, kept in PrefsStore so it outlives the process. Each read parses the stored
 * copy, so changes go through saveUserInfo, setNick or setAvatar.
 */
public class UserManager {
    private static final String KEY = "user_info";
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /** Null when nobody is logged in. */
    public UserInfoBean getUserInfo() {
        return PrefsStore.getObject(KEY, UserInfoBean.class);
    }

    public boolean isLoggedIn() {
        UserInfoBean info = getUserInfo();
        return info != null && info.id != null;
    }

    public void saveUserInfo(UserInfoBean info) {
        PrefsStore.put(KEY, info);
    }

    public void setNick(String nick) {
        UserInfoBean info = getUserInfo();
        if (info != null) {
            info.nick = nick;
            saveUserInfo(info);
        }
    }

    public void setAvatar(String avatar) {
        UserInfoBean info = getUserInfo();
        if (info != null) {
            info.avatar = avatar;
            saveUserInfo(info);
        }
    }

    public void clear() {
        saveUserInfo(null);
    }
}
