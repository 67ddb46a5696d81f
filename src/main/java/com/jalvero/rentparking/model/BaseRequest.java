/*
 * Base for request bodies: when a user is stored, each new instance picks up that user's id and
 * section in its constructor.
 */
package com.jalvero.rentparking.model;

import com.alibaba.fastjson.JSON;
import com.jalvero.rentparking.helper.UserManager;

public class BaseRequest extends BaseSerializable {
    public int deviceType = 1;
    public Long time;
    public String sign;
    public Long userId;
    public String section;

    public BaseRequest() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            userId = userInfoBean.id;
            section = userInfoBean.section;
        }
    }

    public BaseSerializable copy() {
        // Deep copy made by a JSON round trip into the runtime subclass.
        return JSON.parseObject(toString(), getClass());
    }
}
