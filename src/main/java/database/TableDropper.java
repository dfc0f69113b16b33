package database;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Drops the tables of the given DAOs and creates them again empty, through each DAO's static
 * dropTable(Database, boolean) and createTable(Database, boolean).
 */
public final class TableDropper {
    private TableDropper() {
    }

    @SafeVarargs
    public static void dropTables(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database database = new StandardDatabase(db);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            try {
                daoClass.getMethod("dropTable", Database.class, boolean.class).invoke(null, database, true);
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, database, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot drop the table of " + daoClass.getName(), e);
            }
        }
    }
}
