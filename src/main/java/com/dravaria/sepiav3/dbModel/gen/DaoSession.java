/*
 * Gives one session its own instance of each of the four DAOs. Each DAO gets a copy of the
 * master's config with an identity scope of the chosen type, so sessions do not share cached
 * entities. Each DAO is registered under its entity class so that the session's generic calls find
 * the right DAO. Every DAO also gets this session, which it passes on to the entities it attaches.
 */
package com.dravaria.sepiav3.dbModel.gen;

import com.dravaria.sepiav3.dbModel.Alternative2Result;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.dbModel.Image;
import com.dravaria.sepiav3.dbModel.Server2;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAOs of one session; their identity scope is the session's.
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig server2DaoConfig;
    private final DaoConfig floorcheckVehicleDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig alternative2ResultDaoConfig;

    private final Server2Dao server2Dao;
    private final FloorcheckVehicleDao floorcheckVehicleDao;
    private final ImageDao imageDao;
    private final Alternative2ResultDao alternative2ResultDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned before its scope is set; setting the scope on the master's shared
        // config would make every session use one cache.
        server2DaoConfig = daoConfigMap.get(Server2Dao.class).clone();
        server2DaoConfig.initIdentityScope(type);
        floorcheckVehicleDaoConfig = daoConfigMap.get(FloorcheckVehicleDao.class).clone();
        floorcheckVehicleDaoConfig.initIdentityScope(type);
        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);
        alternative2ResultDaoConfig = daoConfigMap.get(Alternative2ResultDao.class).clone();
        alternative2ResultDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have scopes, since each DAO takes its config
        // at construction.
        server2Dao = new Server2Dao(server2DaoConfig, this);
        floorcheckVehicleDao = new FloorcheckVehicleDao(floorcheckVehicleDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        alternative2ResultDao = new Alternative2ResultDao(alternative2ResultDaoConfig, this);

        // Without these registrations, session calls that work from an entity's class would find
        // no DAO for it.
        registerDao(Server2.class, server2Dao);
        registerDao(FloorcheckVehicle.class, floorcheckVehicleDao);
        registerDao(Image.class, imageDao);
        registerDao(Alternative2Result.class, alternative2ResultDao);
    }

    public Server2Dao getServer2Dao() {
        return server2Dao;
    }

    public FloorcheckVehicleDao getFloorcheckVehicleDao() {
        return floorcheckVehicleDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public Alternative2ResultDao getAlternative2ResultDao() {
        return alternative2ResultDao;
    }
}
