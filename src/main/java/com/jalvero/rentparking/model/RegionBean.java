/*
 * Region row stored locally with name and code kept encrypted through AesUtil in the database and
 * decrypted in memory. encode() encrypts in place before saving, and decode() decrypts at most
 * once per object. The name methods follow parent ids through the DAO up to the region with id 1
 * to build a full place name. They do this either on the calling thread or through TaskExecutor
 * with a callback.
 */
package com.jalvero.rentparking.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.listener.StringCallback;
import com.jalvero.rentparking.helper.AesUtil;
import com.jalvero.rentparking.helper.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域管理，支持保存在本地
 */
public class RegionBean extends BaseSerializable {
    public long id;
    /// 名称
    public String name;
    /// 行政区号
    public String code;
    /// 上级编号
    public long parent_id;

    public RegionBean() {
    }

    public RegionBean(long id, String name, String code, long parent_id) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.parent_id = parent_id;
    }

    public RegionBean(LocationsResultBean.Region iter) {
        this.id = iter.id;
        this.name = iter.name;
        this.code = iter.code;
        this.parent_id = iter.parent_id;
    }

    /**
     * Stops decode() from decrypting twice, which matters because the session cache can return the
     * same already decoded object again; transient keeps it out of Java serialization.
     */
    private transient boolean isDecode = false;

    /**
     * Encrypts in place and returns this for chaining; empty or null values are left as they are.
     * Unlike decode(), nothing records the state, so each call encrypts the current values again.
     */
    public RegionBean encode() {
        try {
            if (!TextUtils.isEmpty(this.name))
                name = AesUtil.encrypt(this.name);
            if (!TextUtils.isEmpty(this.code))
                code = AesUtil.encrypt(this.code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public RegionBean decode() {
        if (isDecode) {
            return this;
        }
        // If either decrypt throws, isDecode stays false and a later call tries again.
        try {
            name = AesUtil.decrypt(this.name);
            code = AesUtil.decrypt(this.code);
            isDecode = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 返回从当前节点到根节点的名称列表
     */
    @JSONField(serialize = false)
    public List<String> getNameList() {
        // Each step up is a DAO load, so this reads the database on whatever thread calls it.
        List<String> result = new ArrayList<>();
        RegionBean bean = this;
        // This bean's own name is added as is, so the bean must already be decoded or the first
        // entry is ciphertext.
        result.add(bean.name);
        // The walk stops after adding the region with id 1, or when a parent row is missing; the
        // list runs nearest first, e.g. district, city, province.
        while (bean != null && bean.id != 1) {
            bean = App.getInstance().getDaoSession().getRegionBeanDao().load(bean.parent_id);
            if (bean != null) {
                bean.decode();
                result.add(bean.name);
            }
        }
        return result;
    }

    @JSONField(serialize = false)
    public String getNameStr(int level) {
        if (level <= 0) {
            return "";
        }

        List<String> result = getNameList();
        StringBuilder sb = new StringBuilder();
        // Takes up to level names, nearest first, and prepends each, so the result reads outermost
        // first: with district, city, province and level 2 the result is city followed by
        // district.
        for (int i = 0; i < result.size() && i < level; i++) {
            sb.insert(0, result.get(i));
        }

        return sb.toString();
    }

    public void getNameStr(final int level, final StringCallback listener) {
        if (listener == null)
            return;

        // For level 0 or below, the listener is answered at once on the calling thread; otherwise
        // it is called from the TaskExecutor task.
        if (level <= 0) {
            listener.accept("");
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 获取路径
                List<String> result = getNameList();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < result.size() && i < level; i++) {
                    sb.insert(0, result.get(i));
                }

                listener.accept(sb.toString());
            }
        });
    }

    /**
     * Accessors that RegionBeanDao uses when binding and reading rows.
     */
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getParent_id() {
        return this.parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }
}
