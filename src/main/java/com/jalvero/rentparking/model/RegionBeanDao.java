/*
 * Maps RegionBean to the REGION_BEAN SQLite table for greenDAO. It creates and drops the table and
 * binds an entity's four fields to statement parameters for inserts and updates. It also rebuilds
 * entities from cursor rows by column position. The _id primary key is always bound from the
 * entity, so rows are keyed by the region id supplied with the data.
 */
package com.jalvero.rentparking.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REGION_BEAN".
 */
public class RegionBeanDao extends AbstractDao<RegionBean, Long> {

    public static final String TABLENAME = "REGION_BEAN";

    /**
     * Properties of entity RegionBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which is both the cursor offset in readEntity
         * and the bind index minus one in bindValues.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Parent_id = new Property(3, long.class, "parent_id", false, "PARENT_ID");
    }


    public RegionBeanDao(DaoConfig config) {
        super(config);
    }

    public RegionBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CODE is UNIQUE, so two rows cannot hold the same stored code; under insert-or-replace
        // the later one replaces the earlier. NAME and CODE may be NULL, the other two columns may
        // not.
        db.execSQL("CREATE TABLE " + constraint + "\"REGION_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CODE\" TEXT UNIQUE ," + // 2: code
                "\"PARENT_ID\" INTEGER NOT NULL );"); // 3: parent_id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGION_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RegionBean entity) {
        // Needed because a null name or code is skipped rather than bound; clearing first leaves
        // that slot NULL instead of the previous entity's value on a reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
        stmt.bindLong(4, entity.getParent_id());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RegionBean entity) {
        // Same binding for the platform statement type; both methods must stay in step with the
        // column order.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
        stmt.bindLong(4, entity.getParent_id());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the row can start partway through a wider
        // cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public RegionBean readEntity(Cursor cursor, int offset) {
        // Null TEXT columns become null fields; the NOT NULL integer columns need no check. Name
        // and code come back as stored, still encrypted until decode() runs.
        RegionBean entity = new RegionBean( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
                cursor.getLong(offset + 3) // parent_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RegionBean entity, int offset) {
        // Refills an existing object in place rather than creating one, as when a loaded entity is
        // refreshed.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParent_id(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(RegionBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid is the _id value, so this writes back
        // the id the entity was inserted with.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RegionBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RegionBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on loaded entities.
        return true;
    }
}
