/*
 * Maps Alternative2Result objects to rows of the ALTERNATIVE2_RESULT table through greenDAO.
 * createTable lays out seven columns in the order of Properties, bindValues writes an entity into
 * an insert or update statement, and readEntity fills one from a cursor at the same positions. The
 * key is the row id in "_id"; a new entity without one gets the id SQLite assigns, which
 * updateKeyAfterInsert writes back. Results can also be listed by the FLOORCHECK_VEHICLE_ID they
 * point to.
 */
package com.dravaria.sepiav3.dbModel.gen;

import static com.dravaria.sepiav3.dbModel.gen.Server2Dao.bindString;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravaria.sepiav3.dbModel.Alternative2Result;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ALTERNATIVE2_RESULT".
 */
public class Alternative2ResultDao extends AbstractDao<Alternative2Result, Long> {

    public static final String TABLENAME = "ALTERNATIVE2_RESULT";

    /**
     * Properties of entity Alternative2Result.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 6 are the cursor positions used in readEntity, and statement
         * indexes are one higher. For example, OID at ordinal 2 is read at offset + 2 and bound at
         * index 3.
         */
        public final static Property AlternativeResultId = new Property(0, Long.class, "alternativeResultId", true, "_id");
        public final static Property FloorcheckVehicleId = new Property(1, Long.class, "floorcheckVehicleId", false, "FLOORCHECK_VEHICLE_ID");
        public final static Property Oid = new Property(2, String.class, "oid", false, "OID");
        public final static Property AdfD = new Property(3, String.class, "adfD", false, "ADF_D");
        public final static Property AdfN = new Property(4, String.class, "adfN", false, "ADF_N");
        public final static Property AdfS = new Property(5, String.class, "adfS", false, "ADF_S");
        public final static Property AdfT = new Property(6, String.class, "adfT", false, "ADF_T");
    }

    /**
     * Null when the config-only constructor is used; attachEntity then hands entities a null
     * session.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and kept for all later calls.
     */
    private Query<Alternative2Result> floorcheckVehicle_ResultsQuery;

    public Alternative2ResultDao(DaoConfig config) {
        super(config);
    }

    public Alternative2ResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALTERNATIVE2_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: alternativeResultId
                "\"FLOORCHECK_VEHICLE_ID\" INTEGER," + // 1: floorcheckVehicleId
                "\"OID\" TEXT," + // 2: oid
                "\"ADF_D\" TEXT," + // 3: adfD
                "\"ADF_N\" TEXT," + // 4: adfN
                "\"ADF_S\" TEXT," + // 5: adfS
                "\"ADF_T\" TEXT);"); // 6: adfT
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALTERNATIVE2_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Alternative2Result entity) {
        // Clearing first leaves every column not bound below as NULL. A null id therefore lets
        // SQLite choose the key of the INTEGER PRIMARY KEY column.
        stmt.clearBindings();
        Long alternativeResultId = entity.getAlternativeResultId();
        if (alternativeResultId != null) {
            stmt.bindLong(1, alternativeResultId);
        }
        Long floorcheckVehicleId = entity.getFloorcheckVehicleId();
        if (floorcheckVehicleId != null) {
            stmt.bindLong(2, floorcheckVehicleId);
        }
        // The string columns go through Server2Dao.bindString in table order, from OID through
        // ADF_T.
        bindString(stmt, 3, entity.getOid());
        bindString(stmt, 4, entity.getAdfD());
        bindString(stmt, 5, entity.getAdfN());
        bindString(stmt, 6, entity.getAdfS());
        bindString(stmt, 7, entity.getAdfT());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Alternative2Result entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Alternative2Result entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the key. It is read relative to offset so the same code works when the
        // entity's columns do not start at the cursor's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Alternative2Result readEntity(Cursor cursor, int offset) {
        Alternative2Result entity = new Alternative2Result();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Alternative2Result entity, int offset) {
        // Each column is checked for NULL before it is read, so missing values come back as null
        // instead of 0.
        entity.setAlternativeResultId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFloorcheckVehicleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdfD(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdfN(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdfS(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdfT(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(Alternative2Result entity, long rowId) {
        // The row id from the insert becomes the entity's key, so later updates and deletes find
        // the row.
        entity.setAlternativeResultId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Alternative2Result entity) {
        return entity != null ? entity.getAlternativeResultId() : null;
    }

    @Override
    public boolean hasKey(Alternative2Result entity) {
        // Requires a non-null entity, unlike getKey, which answers null for a null entity.
        return entity.getAlternativeResultId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update calls write changed entities back by key.
        return true;
    }

    /** Internal query to resolve the "results" to-many relationship of FloorcheckVehicle. */
    public List<Alternative2Result> _queryFloorcheckVehicle_Results(Long floorcheckVehicleId) {
        // The lock keeps two threads from both building the shared query at the same time.
        synchronized (this) {
            if (floorcheckVehicle_ResultsQuery == null) {
                QueryBuilder<Alternative2Result> queryBuilder = queryBuilder();
                // eq(null) only reserves the parameter slot; the real vehicle id is set on each
                // call as parameter 0.
                queryBuilder.where(Properties.FloorcheckVehicleId.eq(null));
                floorcheckVehicle_ResultsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // does not disturb a call running on another thread.
        Query<Alternative2Result> query = floorcheckVehicle_ResultsQuery.forCurrentThread();
        query.setParameter(0, floorcheckVehicleId);
        return query.list();
    }
}
