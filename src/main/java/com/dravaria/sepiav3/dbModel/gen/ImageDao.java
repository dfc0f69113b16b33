/*
 * Maps Image entities to and from rows of the IMAGE table for greenDAO. Each Properties ordinal is
 * both the cursor offset read in readEntity and one less than the parameter index bound in
 * bindValues, and createTable lists the columns in that same order, so all three must change
 * together. The status goes through AuditObjectStatusHandler as text, takenAt is kept as epoch
 * milliseconds, and null-valued fields are left unbound through Server2Dao's shared bindString
 * helper. _queryFloorcheckVehicle_Images builds one cached parameterised query and hands each
 * thread its own copy to fill in.
 */
package com.dravaria.sepiav3.dbModel.gen;

import static com.dravaria.sepiav3.dbModel.gen.Server2Dao.bindString;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.AuditObjectStatusHandler;
import com.dravaria.sepiav3.dbModel.Image;

import java.util.Date;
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
 * DAO for table "IMAGE". The status is stored by name (AuditObjectStatusHandler).
 */
public class ImageDao extends AbstractDao<Image, Long> {

    /**
     * Must match the table name written by createTable and dropTable.
     */
    public static final String TABLENAME = "IMAGE";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset and one less than the bind index, for example Path has
         * ordinal 2, is read at offset + 2 and bound at index 3.
         */
        public final static Property ImageId = new Property(0, Long.class, "imageId", true, "_id");
        public final static Property FloorcheckVehicleId = new Property(1, Long.class, "floorcheckVehicleId", false, "FLOORCHECK_VEHICLE_ID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        /**
         * Typed String because the column holds the converter's text, while the entity itself
         * carries an AuditObjectStatus.
         */
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        /**
         * Stored as an INTEGER of epoch milliseconds, see bindValues and readEntity.
         */
        public final static Property TakenAt = new Property(5, Date.class, "takenAt", false, "TAKEN_AT");
        /**
         * Primitive double properties map to REAL NOT NULL columns, so they are bound and read
         * without null checks.
         */
        public final static Property GyroX = new Property(6, double.class, "gyroX", false, "GYRO_X");
        public final static Property GyroY = new Property(7, double.class, "gyroY", false, "GYRO_Y");
        public final static Property GyroZ = new Property(8, double.class, "gyroZ", false, "GYRO_Z");
        public final static Property AccX = new Property(9, double.class, "accX", false, "ACC_X");
        public final static Property AccY = new Property(10, double.class, "accY", false, "ACC_Y");
        public final static Property AccZ = new Property(11, double.class, "accZ", false, "ACC_Z");
        public final static Property Latitude = new Property(12, double.class, "latitude", false, "LATITUDE");
        public final static Property Logitude = new Property(13, double.class, "logitude", false, "LOGITUDE");
        public final static Property Accuracy = new Property(14, double.class, "accuracy", false, "ACCURACY");
    }

    /**
     * Set only by the two-argument constructor and stays null with the other one; attachEntity
     * hands it to each entity this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Turns AuditObjectStatus into the stored text and back, in both bindValues and readEntity.
     */
    private final AuditObjectStatusHandler statusConverter = new AuditObjectStatusHandler();
    /**
     * Built lazily on first use and then reused; building is guarded by synchronized(this).
     */
    private Query<Image> floorcheckVehicle_ImagesQuery;

    public ImageDao(DaoConfig config) {
        super(config);
    }

    public ImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here has to stay in step with the Properties ordinals and with the bind
        // indices in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: imageId
                "\"FLOORCHECK_VEHICLE_ID\" INTEGER," + // 1: floorcheckVehicleId
                "\"PATH\" TEXT," + // 2: path
                "\"STATUS\" TEXT," + // 3: status
                "\"TYPE\" TEXT," + // 4: type
                "\"TAKEN_AT\" INTEGER," + // 5: takenAt
                "\"GYRO_X\" REAL NOT NULL ," + // 6: gyroX
                "\"GYRO_Y\" REAL NOT NULL ," + // 7: gyroY
                "\"GYRO_Z\" REAL NOT NULL ," + // 8: gyroZ
                "\"ACC_X\" REAL NOT NULL ," + // 9: accX
                "\"ACC_Y\" REAL NOT NULL ," + // 10: accY
                "\"ACC_Z\" REAL NOT NULL ," + // 11: accZ
                "\"LATITUDE\" REAL NOT NULL ," + // 12: latitude
                "\"LOGITUDE\" REAL NOT NULL ," + // 13: logitude
                "\"ACCURACY\" REAL NOT NULL );"); // 14: accuracy
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Image entity) {
        // The statement may be reused for several entities; clearing first makes every field
        // skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long imageId = entity.getImageId();
        // With a null id the key column stays NULL, so SQLite assigns a new rowid on insert
        // through the INTEGER PRIMARY KEY.
        if (imageId != null) {
            stmt.bindLong(1, imageId);
        }
        Long floorcheckVehicleId = entity.getFloorcheckVehicleId();
        if (floorcheckVehicleId != null) {
            stmt.bindLong(2, floorcheckVehicleId);
        }
        // Skips binding when the path is null, which leaves the column NULL after clearBindings.
        bindString(stmt, 3, entity.getPath());
        AuditObjectStatus status = entity.getStatus();
        if (status != null) {
            // A null status is left unbound, so the column reads back as NULL and readEntity
            // returns a null status.
            stmt.bindString(4, statusConverter.convertToDatabaseValue(status));
        }
        bindString(stmt, 5, entity.getType());
        Date takenAt = entity.getTakenAt();
        if (takenAt != null) {
            stmt.bindLong(6, takenAt.getTime());
        }
        stmt.bindDouble(7, entity.getGyroX());
        stmt.bindDouble(8, entity.getGyroY());
        stmt.bindDouble(9, entity.getGyroZ());
        stmt.bindDouble(10, entity.getAccX());
        stmt.bindDouble(11, entity.getAccY());
        stmt.bindDouble(12, entity.getAccZ());
        stmt.bindDouble(13, entity.getLatitude());
        stmt.bindDouble(14, entity.getLogitude());
        // Index 15 is the last column, ordinal 14.
        stmt.bindDouble(15, entity.getAccuracy());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Image entity) {
        // Wraps the raw Android statement so both overloads share a single binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Image entity) {
        super.attachEntity(entity);
        // Happens after the base attach so the entity can reach the session for its relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Image readEntity(Cursor cursor, int offset) {
        Image entity = new Image();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Every column is read at offset + ordinal, so the same code works when this table's
        // columns start later in a joined cursor.
        entity.setImageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFloorcheckVehicleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The converter runs only for non-null text; a NULL column gives a null status.
        entity.setStatus(cursor.isNull(offset + 3) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTakenAt(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        // NOT NULL columns, so the double getters are used without an isNull check.
        entity.setGyroX(cursor.getDouble(offset + 6));
        entity.setGyroY(cursor.getDouble(offset + 7));
        entity.setGyroZ(cursor.getDouble(offset + 8));
        entity.setAccX(cursor.getDouble(offset + 9));
        entity.setAccY(cursor.getDouble(offset + 10));
        entity.setAccZ(cursor.getDouble(offset + 11));
        entity.setLatitude(cursor.getDouble(offset + 12));
        entity.setLogitude(cursor.getDouble(offset + 13));
        entity.setAccuracy(cursor.getDouble(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(Image entity, long rowId) {
        // The generated rowid becomes the entity's id, so a later update or delete finds the same
        // row.
        entity.setImageId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Image entity) {
        // Accepts a null entity and returns null for it.
        return entity != null ? entity.getImageId() : null;
    }

    @Override
    public boolean hasKey(Image entity) {
        // Unlike getKey it dereferences the entity, so a null argument throws
        // NullPointerException.
        return entity.getImageId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update existing rows of this entity.
        return true;
    }

    /** Internal query to resolve the "images" to-many relationship of FloorcheckVehicle. */
    public List<Image> _queryFloorcheckVehicle_Images(Long floorcheckVehicleId) {
        // Only building the shared query is locked; running it goes through a per-thread copy
        // below.
        synchronized (this) {
            if (floorcheckVehicle_ImagesQuery == null) {
                QueryBuilder<Image> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which setParameter replaces on every call.
                queryBuilder.where(Properties.FloorcheckVehicleId.eq(null));
                floorcheckVehicle_ImagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter here
        // cannot change a query running on another thread.
        Query<Image> query = floorcheckVehicle_ImagesQuery.forCurrentThread();
        query.setParameter(0, floorcheckVehicleId);
        // Returns an empty list when no row has that floorcheckVehicleId.
        return query.list();
    }
}
