/*
 * Maps Server2 records (server address, login, session and flags) to and from the SERVER2 table
 * for greenDAO. Booleans are stored as 0/1 integers and lastLogin as epoch milliseconds, and the
 * ordinal, cursor-offset and bind-index rule of the other DAOs applies: ordinal n is read at
 * offset + n and bound at n + 1. The package-private bindString helper defined here is also
 * imported by ImageDao to skip null strings.
 */
package com.dravaria.sepiav3.dbModel.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravaria.sepiav3.dbModel.Server2;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SERVER2".
 */
public class Server2Dao extends AbstractDao<Server2, Long> {

    /**
     * Must match the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "SERVER2";

    /**
     * Properties of entity Server2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key column "_id"; ordinal 0 is read at offset + 0 and bound at index 1.
         */
        public final static Property ServerId = new Property(0, Long.class, "serverId", true, "_id");
        public final static Property SrvId = new Property(1, String.class, "srvId", false, "SRV_ID");
        public final static Property SrvTxt = new Property(2, String.class, "srvTxt", false, "SRV_TXT");
        public final static Property SrvUrl = new Property(3, String.class, "srvUrl", false, "SRV_URL");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        /**
         * Primitive booleans map to INTEGER NOT NULL columns holding 0 or 1.
         */
        public final static Property Active = new Property(6, boolean.class, "active", false, "ACTIVE");
        public final static Property Selected = new Property(7, boolean.class, "selected", false, "SELECTED");
        /**
         * Boxed Boolean, so its column has no NOT NULL and can read back as null.
         */
        public final static Property Configured = new Property(8, Boolean.class, "configured", false, "CONFIGURED");
        public final static Property SessionId = new Property(9, String.class, "sessionId", false, "SESSION_ID");
        /**
         * Stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property LastLogin = new Property(10, Date.class, "lastLogin", false, "LAST_LOGIN");
        /**
         * Boxed Integer with a nullable column.
         */
        public final static Property NumberOfOpenOnlineTasks = new Property(11, Integer.class, "numberOfOpenOnlineTasks", false, "NUMBER_OF_OPEN_ONLINE_TASKS");
    }

    public Server2Dao(DaoConfig config) {
        super(config);
    }

    public Server2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the Properties ordinals and the indices bound in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER2\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: serverId
                "\"SRV_ID\" TEXT," + // 1: srvId
                "\"SRV_TXT\" TEXT," + // 2: srvTxt
                "\"SRV_URL\" TEXT," + // 3: srvUrl
                "\"USERNAME\" TEXT," + // 4: username
                "\"PASSWORD\" TEXT," + // 5: password
                "\"ACTIVE\" INTEGER NOT NULL ," + // 6: active
                "\"SELECTED\" INTEGER NOT NULL ," + // 7: selected
                "\"CONFIGURED\" INTEGER," + // 8: configured
                "\"SESSION_ID\" TEXT," + // 9: sessionId
                "\"LAST_LOGIN\" INTEGER," + // 10: lastLogin
                "\"NUMBER_OF_OPEN_ONLINE_TASKS\" INTEGER);"); // 11: numberOfOpenOnlineTasks
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER2\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Server2 entity) {
        // Clears values left from an earlier use of the statement so every unbound field is
        // written as NULL.
        stmt.clearBindings();
        Long serverId = entity.getServerId();
        // A null id leaves the key NULL so SQLite assigns the rowid on insert.
        if (serverId != null) {
            stmt.bindLong(1, serverId);
        }
        // Each string helper call skips nulls, leaving those columns NULL.
        bindString(stmt, 2, entity.getSrvId());
        bindString(stmt, 3, entity.getSrvTxt());
        bindString(stmt, 4, entity.getSrvUrl());
        bindString(stmt, 5, entity.getUsername());
        bindString(stmt, 6, entity.getPassword());
        // true is stored as 1 and false as 0; readEntity treats any non-zero value as true.
        stmt.bindLong(7, entity.getActive() ? 1L : 0L);
        stmt.bindLong(8, entity.getSelected() ? 1L : 0L);
        // Written as 1 or 0 in the same way as active and selected.
        stmt.bindLong(9, entity.getConfigured() ? 1L : 0L);
        bindString(stmt, 10, entity.getSessionId());
        Date lastLogin = entity.getLastLogin();
        // A null lastLogin is left unbound and reads back as null.
        if (lastLogin != null) {
            stmt.bindLong(11, lastLogin.getTime());
        }
        stmt.bindLong(12, entity.getNumberOfOpenOnlineTasks());
    }

    /**
     * Binding only non-null values relies on clearBindings having run first, so a skipped
     * parameter is NULL; package-private and static so ImageDao can import it.
     */
    static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Server2 entity) {
        // Adapts the plain Android statement to the DatabaseStatement overload above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is in the first column of this table's block, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Server2 readEntity(Cursor cursor, int offset) {
        Server2 entity = new Server2();
        // Delegates to the filling overload, which sets every property from the cursor.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Server2 entity, int offset) {
        // Nullable columns are checked with isNull first so a NULL becomes a null field rather
        // than 0 or an empty value.
        entity.setServerId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrvId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSrvTxt(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSrvUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any non-zero value reads as true, for example 1 gives true and 0 gives false.
        entity.setActive(cursor.getShort(offset + 6) != 0);
        entity.setSelected(cursor.getShort(offset + 7) != 0);
        // A NULL column keeps configured null; otherwise the value is read as 0/1 like active.
        entity.setConfigured(cursor.isNull(offset + 8) ? null : (Boolean) (cursor.getShort(offset + 8) != 0));
        entity.setSessionId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastLogin(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
        // A NULL column gives a null count instead of 0.
        entity.setNumberOfOpenOnlineTasks(cursor.isNull(offset + 11) ? null : (Integer) cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(Server2 entity, long rowId) {
        // The rowid from the insert becomes the serverId, so later updates address that row.
        entity.setServerId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Server2 entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getServerId() : null;
    }

    @Override
    public boolean hasKey(Server2 entity) {
        // Dereferences the entity directly, so a null argument throws NullPointerException.
        return entity.getServerId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Enables in-place updates of existing rows.
        return true;
    }
}
