/*
 * Region node for walking the local region tree downward. On the first call, queryChilds loads
 * rows whose parent_id is this id and decrypts them. It links each child back to this node and
 * sets its level one deeper, e.g. 0 to 1. Later calls return the same cached list without querying
 * again.
 */
package com.jalvero.rentparking.model;

import com.jalvero.rentparking.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域扩展，可以配合本地数据库获取下级列表
 */
public class RegionBeanEx extends RegionBean {
    public RegionBeanEx() {
    }

    public RegionBeanEx(RegionBean copy) {
        this.id = copy.id;
        this.name = copy.name;
        this.code = copy.code;
        this.parent_id = copy.parent_id;
    }

    public RegionBeanEx(long id) {
        this.id = id;
    }

    List<RegionBeanEx> childs;
    int level;
    RegionBeanEx parent;

    public List<RegionBeanEx> queryChilds() {
        if (childs != null) {
            return childs;
        }

        childs = new ArrayList<>();
        RegionBeanDao dao = App.getInstance().getDaoSession().getRegionBeanDao();
        List<RegionBean> datas = dao.queryBuilder()
                .where(RegionBeanDao.Properties.Parent_id.eq(this.id))
                .list();
        if (datas != null && datas.size() > 0) {
            for (RegionBean iter : datas) {
                RegionBeanEx ex = new RegionBeanEx(iter.decode());
                // 避免循环
                if (ex.id == this.id) {
                    continue;
                }
                ex.parent = this;
                ex.level = this.level + 1;
                childs.add(ex);
            }
        }
        return childs;
    }
}
