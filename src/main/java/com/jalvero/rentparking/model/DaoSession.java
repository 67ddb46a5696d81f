/*
 * Holds the region DAO for one session. It clones the master's DAO config so this session gets its
 * own identity scope of the requested type. It then builds the DAO on that config and registers it
 * so entity-class lookups reach it.
 */
package com.jalvero.rentparking.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig regionBeanDaoConfig;
    private final RegionBeanDao regionBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        regionBeanDaoConfig = daoConfigMap.get(RegionBeanDao.class).clone();
        regionBeanDaoConfig.initIdentityScope(type);

        regionBeanDao = new RegionBeanDao(regionBeanDaoConfig, this);

        registerDao(RegionBean.class, regionBeanDao);
    }

    public void clear() {
        // Empties only this session's entity cache; database rows stay untouched.
        regionBeanDaoConfig.clearIdentityScope();
    }

    public RegionBeanDao getRegionBeanDao() {
        return regionBeanDao;
    }

}
