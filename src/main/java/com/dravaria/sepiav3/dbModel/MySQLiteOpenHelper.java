/*
 * Opens the app database through greenDAO's DaoMaster.OpenHelper and meets a schema version change
 * by dropping tables instead of migrating them.
 */
package com.dravaria.sepiav3.dbModel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravaria.sepiav3.dbModel.gen.Alternative2ResultDao;
import com.dravaria.sepiav3.dbModel.gen.DaoMaster;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import logging.Logger;
import database.TableDropper;

public class MySQLiteOpenHelper  extends  DaoMaster.OpenHelper {
    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("MySQLiteOpenHelper", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Every row in the four tables named here is discarded on upgrade, and only these four are
        // dropped.
        TableDropper.dropTables(db, FloorcheckVehicleDao.class, ImageDao.class, Alternative2ResultDao.class, Server2Dao.class);
    }
}
