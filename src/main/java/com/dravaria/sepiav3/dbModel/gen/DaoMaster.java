/*
 * Ties the four DAOs to one database at schema version 1. It registers each DAO's config, creates
 * all four tables, and opens sessions that share those configs. OpenHelper creates the tables when
 * the database file is first made.
 */
package com.dravaria.sepiav3.dbModel.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created in the same order as the DAOs are registered in the constructor.
        Server2Dao.createTable(db, ifNotExists);
        FloorcheckVehicleDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        Alternative2ResultDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(Server2Dao.class);
        registerDaoClass(FloorcheckVehicleDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(Alternative2ResultDao.class);
    }

    public DaoSession newSession() {
        // Without an argument the session uses a session-wide identity scope, so loading the same
        // key twice within one session gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false means a plain CREATE TABLE, which is enough on a database that has just been
            // created.
            createAllTables(db, false);
        }
    }
}
