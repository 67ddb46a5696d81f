/*
 * Server result with the user's profile fields; getAvatar turns a relative avatar path into a full
 * URL.
 */
package com.jalvero.rentparking.model;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfoBean extends BaseResult {

    public Long id; //用户id
    public String name; //真实姓名
    public String nick; //昵称
    public int type;
    public String phone; //电话
    public String openid;
    public String contacts; //联系人
    public String avatar; //头像
    public Long updatetime; //最后更新时间
    public Long deadline; //过期时间
    public String section; //片区
    public String assess;

    /**
     * A null avatar, or one already starting with "http", comes back unchanged; any other value,
     * such as "a/b.jpg", gets a fixed image host prefixed.
     */
    @JSONField(serialize = false)
    public String getAvatar() {
        if (avatar != null && !avatar.startsWith("http")) {
            return "http://images.example/" + avatar;
        }

        return avatar;
    }

}
