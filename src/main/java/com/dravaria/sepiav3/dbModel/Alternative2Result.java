/*
 * Holds one adf record that belongs to a FloorcheckVehicle. It is mapped for Gson under the
 * adf_oid and adf* JSON keys, and stored as a greenDAO entity keyed by alternativeResultId. The
 * floorcheckVehicleId column links it to its vehicle: getVehicle turns that key into a cached
 * FloorcheckVehicle, and setVehicle writes the key from a given object. A DaoSession must be
 * attached through __setDaoSession before getVehicle, delete, update or refresh is called; on a
 * detached instance each of them throws DaoException.
 */
package com.dravaria.sepiav3.dbModel;

import com.dravaria.sepiav3.dbModel.gen.Alternative2ResultDao;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.model.IAlternative2Result;

import org.greenrobot.greendao.DaoException;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Alternative2Result implements IAlternative2Result {
    @Expose @SerializedName("adf_oid")
    private String oid;
    @Expose @SerializedName("adfD")
    private String adfD;
    @Expose @SerializedName("adfT")
    private String adfT;
    @Expose @SerializedName("adfS")
    private String adfS;
    @Expose @SerializedName("adfN")
    private String adfN;
    private Long alternativeResultId;
    /**
     * Foreign key to FloorcheckVehicle. getVehicle compares it with vehicle__resolvedKey to decide
     * whether the cached vehicle is stale, and FloorcheckVehicle.getResults selects rows by this
     * value.
     */
    private Long floorcheckVehicleId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient Alternative2ResultDao myDao;

    private FloorcheckVehicle vehicle;
    /**
     * Key the cached vehicle was loaded for; null means nothing has been resolved yet.
     */
    private transient Long vehicle__resolvedKey;


    public Alternative2Result() {
    }

    /**
     * The argument order (adfN before adfS and adfT) differs from the field order, so callers must
     * follow this signature rather than the field or JSON key order.
     */
    public Alternative2Result(Long alternativeResultId, Long floorcheckVehicleId, String oid, String adfD, String adfN, String adfS, String adfT) {
        this.alternativeResultId = alternativeResultId;
        this.floorcheckVehicleId = floorcheckVehicleId;
        this.oid = oid;
        this.adfD = adfD;
        this.adfT = adfT;
        this.adfS = adfS;
        this.adfN = adfN;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, so delete, update and refresh throw DaoException
        // afterwards.
        myDao = daoSession != null ? daoSession.getAlternative2ResultDao() : null;
    }

    @Override
    public String getOid() {
        return oid;
    }

    @Override
    public void setOid(String oid) {
        this.oid = oid;
    }

    @Override
    public String getAdfD() {
        return adfD;
    }

    @Override
    public void setAdfD(String adfD) {
        this.adfD = adfD;
    }

    @Override
    public String getAdfT() {
        return adfT;
    }

    @Override
    public void setAdfT(String adfT) {
        this.adfT = adfT;
    }

    @Override
    public String getAdfS() {
        return adfS;
    }

    @Override
    public void setAdfS(String adfS) {
        this.adfS = adfS;
    }

    @Override
    public String getAdfN() {
        return adfN;
    }

    @Override
    public void setAdfN(String adfN) {
        this.adfN = adfN;
    }

    public Long getAlternativeResultId() {
        return alternativeResultId;
    }

    public void setAlternativeResultId(Long alternativeResultId) {
        this.alternativeResultId = alternativeResultId;
    }

    public Long getFloorcheckVehicleId() {
        return floorcheckVehicleId;
    }

    public void setFloorcheckVehicleId(Long floorcheckVehicleId) {
        this.floorcheckVehicleId = floorcheckVehicleId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public FloorcheckVehicle getVehicle() {
        Long __key;
        __key = floorcheckVehicleId;
        // Reloads only when nothing is cached yet or the foreign key changed since the last load.
        // For example, after a load for vehicle 5, setFloorcheckVehicleId(7) makes the next call
        // fetch vehicle 7.
        if (vehicle__resolvedKey == null || !vehicle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, and only the assignment below is synchronized, so
            // vehicle and vehicle__resolvedKey are written together.
            FloorcheckVehicleDao targetDao = daoSession.getFloorcheckVehicleDao();
            FloorcheckVehicle vehicleNew = targetDao.load(__key);
            synchronized (this) {
                vehicle = vehicleNew;
                vehicle__resolvedKey = __key;
            }
        }
        return vehicle;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setVehicle(FloorcheckVehicle vehicle) {
        synchronized (this) {
            this.vehicle = vehicle;
            // Keeps the foreign key in step with the object and marks it resolved, so the next
            // getVehicle returns this instance without a query; passing null clears both.
            floorcheckVehicleId = vehicle == null ? null : vehicle.getFloorcheckVehicleId();
            vehicle__resolvedKey = floorcheckVehicleId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an instance built with a constructor and never
        // attached fails here before reaching the DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
