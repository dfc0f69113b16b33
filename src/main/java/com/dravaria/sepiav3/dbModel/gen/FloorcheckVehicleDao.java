/*
 * Maps FloorcheckVehicle objects to the FLOORCHECK_VEHICLE table through greenDAO. createTable
 * lays out 19 columns in the order of Properties. bindValues writes an entity at statement indexes
 * 1 to 19, and readEntity reads it back from cursor positions offset + 0 to offset + 18, so all
 * three must change together. The status is kept as text through AuditObjectStatusHandler, and the
 * time stamp as milliseconds in an INTEGER column. A new entity without a key gets the id SQLite
 * assigns, which updateKeyAfterInsert writes back.
 */
package com.dravaria.sepiav3.dbModel.gen;

import static com.dravaria.sepiav3.dbModel.gen.Server2Dao.bindString;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.AuditObjectStatusHandler;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FLOORCHECK_VEHICLE". The status is stored by name (AuditObjectStatusHandler).
 */
public class FloorcheckVehicleDao extends AbstractDao<FloorcheckVehicle, Long> {

    public static final String TABLENAME = "FLOORCHECK_VEHICLE";

    /**
     * Properties of entity FloorcheckVehicle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor position used in readEntity and one less than the bind index.
         * For example, DESC at ordinal 4 is read at offset + 4 and bound at index 5.
         */
        public final static Property FloorcheckVehicleId = new Property(0, Long.class, "floorcheckVehicleId", true, "_id");
        public final static Property Status = new Property(1, String.class, "status", false, "STATUS");
        public final static Property ServerId = new Property(2, Long.class, "serverId", false, "SERVER_ID");
        public final static Property Fgnr = new Property(3, String.class, "fgnr", false, "FGNR");
        /**
         * The column name DESC is quoted in createTable, which lets a column carry the name of
         * that SQL keyword.
         */
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property CheckedIn = new Property(5, String.class, "checkedIn", false, "CHECKED_IN");
        public final static Property ObjectType = new Property(6, String.class, "objectType", false, "OBJECT_TYPE");
        public final static Property TimeStamp = new Property(7, Date.class, "timeStamp", false, "TIME_STAMP");
        public final static Property ObjectId = new Property(8, String.class, "objectId", false, "OBJECT_ID");
        public final static Property BoxId = new Property(9, String.class, "boxId", false, "BOX_ID");
        public final static Property Fc_loc_oid = new Property(10, Long.class, "fc_loc_oid", false, "FC_LOC_OID");
        /**
         * These three properties are primitive doubles, so unlike the other columns they have no
         * null value in the entity.
         */
        public final static Property Latitude = new Property(11, double.class, "latitude", false, "LATITUDE");
        public final static Property Logitude = new Property(12, double.class, "logitude", false, "LOGITUDE");
        public final static Property Accuracy = new Property(13, double.class, "accuracy", false, "ACCURACY");
        public final static Property AbsentReason = new Property(14, String.class, "absentReason", false, "ABSENT_REASON");
        public final static Property Adf1 = new Property(15, String.class, "adf1", false, "ADF1");
        public final static Property Adf2 = new Property(16, String.class, "adf2", false, "ADF2");
        public final static Property Adf3 = new Property(17, String.class, "adf3", false, "ADF3");
        public final static Property CheckType = new Property(18, String.class, "checkType", false, "CHECK_TYPE");
    }

    /**
     * Null when the config-only constructor is used; attachEntity then hands entities a null
     * session.
     */
    private DaoSession daoSession;

    /**
     * One converter serves both directions: enum to text on write, and text to enum on read.
     */
    private final AuditObjectStatusHandler statusConverter = new AuditObjectStatusHandler();

    public FloorcheckVehicleDao(DaoConfig config) {
        super(config);
    }

    public FloorcheckVehicleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The three location columns are declared NOT NULL, which matches their primitive double
        // properties that are bound on every write.
        db.execSQL("CREATE TABLE " + constraint + "\"FLOORCHECK_VEHICLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: floorcheckVehicleId
                "\"STATUS\" TEXT," + // 1: status
                "\"SERVER_ID\" INTEGER," + // 2: serverId
                "\"FGNR\" TEXT," + // 3: fgnr
                "\"DESC\" TEXT," + // 4: desc
                "\"CHECKED_IN\" TEXT," + // 5: checkedIn
                "\"OBJECT_TYPE\" TEXT," + // 6: objectType
                "\"TIME_STAMP\" INTEGER," + // 7: timeStamp
                "\"OBJECT_ID\" TEXT," + // 8: objectId
                "\"BOX_ID\" TEXT," + // 9: boxId
                "\"FC_LOC_OID\" INTEGER," + // 10: fc_loc_oid
                "\"LATITUDE\" REAL NOT NULL ," + // 11: latitude
                "\"LOGITUDE\" REAL NOT NULL ," + // 12: logitude
                "\"ACCURACY\" REAL NOT NULL ," + // 13: accuracy
                "\"ABSENT_REASON\" TEXT," + // 14: absentReason
                "\"ADF1\" TEXT," + // 15: adf1
                "\"ADF2\" TEXT," + // 16: adf2
                "\"ADF3\" TEXT," + // 17: adf3
                "\"CHECK_TYPE\" TEXT);"); // 18: checkType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLOORCHECK_VEHICLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FloorcheckVehicle entity) {
        // Clearing first leaves each column not bound below as NULL. A null id lets SQLite choose
        // the key, and a null status or time stamp is stored as NULL.
        stmt.clearBindings();
        Long floorcheckVehicleId = entity.getFloorcheckVehicleId();
        if (floorcheckVehicleId != null) {
            stmt.bindLong(1, floorcheckVehicleId);
        }
        AuditObjectStatus status = entity.getStatus();
        if (status != null) {
            // The status is stored as the text the converter produces, not as a number.
            stmt.bindString(2, statusConverter.convertToDatabaseValue(status));
        }
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(3, serverId);
        }
        bindString(stmt, 4, entity.getFgnr());
        bindString(stmt, 5, entity.getDesc());
        bindString(stmt, 6, entity.getCheckedIn());
        bindString(stmt, 7, entity.getObjectType());
        Date timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            // The Date is stored as milliseconds since the epoch, and readEntity turns the same
            // number back into a Date. For example, a Date of 1000 ms is stored as 1000.
            stmt.bindLong(8, timeStamp.getTime());
        }
        bindString(stmt, 9, entity.getObjectId());
        bindString(stmt, 10, entity.getBoxId());
        stmt.bindLong(11, entity.getFc_loc_oid());
        // Latitude, longitude and accuracy are bound on every write, since they have no null case.
        stmt.bindDouble(12, entity.getLatitude());
        stmt.bindDouble(13, entity.getLogitude());
        stmt.bindDouble(14, entity.getAccuracy());
        bindString(stmt, 15, entity.getAbsentReason());
        bindString(stmt, 16, entity.getAdf1());
        bindString(stmt, 17, entity.getAdf2());
        bindString(stmt, 18, entity.getAdf3());
        // CHECK_TYPE is the last column, bound at index 19, the highest index the table has.
        bindString(stmt, 19, entity.getCheckType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FloorcheckVehicle entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(FloorcheckVehicle entity) {
        super.attachEntity(entity);
        // Hands each attached entity this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FloorcheckVehicle readEntity(Cursor cursor, int offset) {
        FloorcheckVehicle entity = new FloorcheckVehicle();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FloorcheckVehicle entity, int offset) {
        entity.setFloorcheckVehicleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL status reads back as null without calling the converter; any other text goes
        // through convertToEntityProperty.
        entity.setStatus(cursor.isNull(offset + 1) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setServerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFgnr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCheckedIn(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setObjectType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL time stamp gives null; otherwise a Date is built from the stored milliseconds.
        entity.setTimeStamp(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setObjectId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBoxId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // A NULL column yields a null Long instead of 0.
        entity.setFc_loc_oid(cursor.isNull(offset + 10) ? null : (Long) cursor.getLong(offset + 10));
        // The three doubles are read without a NULL check, which matches their NOT NULL columns.
        entity.setLatitude(cursor.getDouble(offset + 11));
        entity.setLogitude(cursor.getDouble(offset + 12));
        entity.setAccuracy(cursor.getDouble(offset + 13));
        entity.setAbsentReason(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAdf1(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAdf2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAdf3(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCheckType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    protected final Long updateKeyAfterInsert(FloorcheckVehicle entity, long rowId) {
        // The row id from the insert becomes the key, so later updates and deletes find the row.
        entity.setFloorcheckVehicleId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FloorcheckVehicle entity) {
        return entity != null ? entity.getFloorcheckVehicleId() : null;
    }

    @Override
    public boolean hasKey(FloorcheckVehicle entity) {
        // Requires a non-null entity, unlike getKey, which answers null for a null entity.
        return entity.getFloorcheckVehicleId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update calls write changed entities back by key.
        return true;
    }
}
