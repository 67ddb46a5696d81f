/*
 * Base response body whose errorCode drives the status checks: 0 means success, -200 or -204
 * expiry, and -205 not logged in. The checks are marked so they stay out of serialized JSON.
 */
package com.jalvero.rentparking.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseResult extends BaseSerializable {
    public int errorCode = 0;
    public String errorMsg = "";

    /// 是否成功
    @JSONField(serialize = false)
    public boolean isSuccess() {
        return errorCode == 0;
    }

    @JSONField(serialize = false)
    public boolean isExpire() {
        return errorCode == -200 || errorCode == -204;
    }

    // 未登录
    @JSONField(serialize = false)
    public boolean isUnLogin() {
        return errorCode == -205;
    }
}
