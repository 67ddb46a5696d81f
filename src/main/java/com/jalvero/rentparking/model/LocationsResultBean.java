/*
 * Response carrying a root id and a list of regions, which save() stores locally away from the
 * calling thread. Each region is copied into a RegionBean and has its name and code encrypted. The
 * batch is then written with insert-or-replace in one transaction. A null or empty list queues no
 * task at all.
 */
package com.jalvero.rentparking.model;

import android.util.Log;

import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.helper.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/// 获取区域信息
public class LocationsResultBean extends BaseResult {
    /// <summary>
    /// 查询ID
    /// </summary>
    public long root_id;

    /// <summary>
    /// 区域列表
    /// </summary>
    public List<Region> regions;

    public static class Region extends BaseSerializable {
        /// 编号
        public long id;
        /// 名称
        public String name;
        /// 行政区号
        public String code;
        /// 上级编号
        public long parent_id;
    }

    public void save() {
        if (regions == null || regions.isEmpty())
            return;

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<RegionBean> datas = new ArrayList<>();
                for (Region iter : regions) {
                    datas.add(new RegionBean(iter).encode());
                }

                if (datas.isEmpty())
                    return;
                // 批量保存
                RegionBeanDao dao = App.getInstance().getDaoSession().getRegionBeanDao();
                Log.d("map", "Save locations. size:" + datas.size());
                // Rows with the same id, or the same stored CODE value (a UNIQUE column), are
                // replaced rather than duplicated; the single transaction means a failure writes
                // none of the batch.
                dao.insertOrReplaceInTx(datas);
            }
        });
    }
}
