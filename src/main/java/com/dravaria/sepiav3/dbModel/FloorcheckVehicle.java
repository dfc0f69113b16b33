/*
 * Represents one checked vehicle as a greenDAO entity that is also exchanged as JSON through its
 * Gson-annotated fields, including its Alternative2Result records under adfList. It points to one
 * Server2 through serverId, and it owns the Image and Alternative2Result rows that refer back to
 * it by floorcheckVehicleId. The constructor does not take the server, images or results; they are
 * fetched on demand through the DaoSession handed in by __setDaoSession, and each getter caches
 * what it fetched. The cached lists stay as they are until resetImages or resetResults clears
 * them, while the server is reloaded whenever serverId changes.
 */
package com.dravaria.sepiav3.dbModel;

import com.dravaria.sepiav3.dbModel.gen.Alternative2ResultDao;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class FloorcheckVehicle {
  private AuditObjectStatus status;

  public void setStatus(AuditObjectStatus status) {
    this.status = status;
  }

  public AuditObjectStatus getStatus() {
    return status;
  }

  /**
   * Primary key. getImages and getResults query child rows by this value, so it must be set before
   * either list is first loaded.
   */
  private Long floorcheckVehicleId;
  /**
   * Foreign key to Server2, resolved lazily by getServer.
   */
  private Long serverId;

  private String fgnr;
    private String desc;

    private String objectType;
    private Date timeStamp;
    @Expose @SerializedName("objId")
    private String objectId;
    @Expose @SerializedName("uid")
    private String boxId;
    /**
     * Boxed so it can hold null; getFc_loc_oid reports null as 0.
     */
    @Expose @SerializedName("fc_loc_oid")
    private Long fc_loc_oid;
    /**
     * These are primitives, so an object whose JSON lacks gps_lat, gps_lng or acu keeps 0.0 rather
     * than null.
     */
    @Expose @SerializedName("gps_lat")
    private double latitude;
    @Expose @SerializedName("gps_lng")
    private double logitude;
    @Expose @SerializedName("acu")
    private double accuracy;
    @Expose @SerializedName("nokResult")
    private String absentReason;

    /**
     * Filled directly when Gson reads adfList. getResults returns a non-null list here without any
     * database query, so a parsed object can expose its results while detached.
     */
    @Expose @SerializedName("adfList")
    private List<Alternative2Result> results;

    private String adf1;
    private String adf2;
    private String adf3;

    private String checkType;
    private String checkedIn;



    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FloorcheckVehicleDao myDao;

    private Server2 server;
    /**
     * serverId value the cached server was loaded for; null until the server is first resolved.
     */
    private transient Long server__resolvedKey;

    private List<Image> images;

    public FloorcheckVehicle() {
    }

    /**
     * Takes every plain column but none of server, images or results, which are loaded through the
     * DaoSession later. The parameter order (status second, checkedIn before objectType) differs
     * from the field order.
     */
    public FloorcheckVehicle(Long floorcheckVehicleId, AuditObjectStatus status, Long serverId, String fgnr, String desc, String checkedIn, String objectType, Date TimeStamp, String objectId, String boxId, Long fc_loc_oid, double latitude, double logitude, double accuracy, String absentReason, String adf1, String adf2, String adf3, String checkType) {
        this.floorcheckVehicleId = floorcheckVehicleId;
        this.status = status;
        this.serverId = serverId;
        this.fgnr = fgnr;
        this.desc = desc;
        this.checkedIn = checkedIn;
        this.objectType = objectType;
        this.timeStamp = TimeStamp;
        this.objectId = objectId;
        this.boxId = boxId;
        this.fc_loc_oid = fc_loc_oid;
        this.latitude = latitude;
        this.logitude = logitude;
        this.accuracy = accuracy;
        this.absentReason = absentReason;
        this.adf1 = adf1;
        this.adf2 = adf2;
        this.adf3 = adf3;
        this.checkType = checkType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and later lazy loads or delete,
        // update and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getFloorcheckVehicleDao() : null;
    }

    public Long getFloorcheckVehicleId() {
        return floorcheckVehicleId;
    }

    public void setFloorcheckVehicleId(Long floorcheckVehicleId) {
        this.floorcheckVehicleId = floorcheckVehicleId;
    }




    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getFgnr() {
        return fgnr;
    }

    public void setFgnr(String fgnr) {
        this.fgnr = fgnr;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timestamp) {
        this.timeStamp = timestamp;
    }


    /**
     * To-one relationship, resolved on first access.
     */
    public Server2 getServer() {
        Long __key = serverId;
        // Skips the query when the cached server was loaded for the current serverId. Changing
        // serverId through setServerId makes the next call reload.
        if (server__resolvedKey == null || !server__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Server2Dao targetDao = daoSession.getServer2Dao();
            Server2 serverNew = targetDao.load(__key);
            synchronized (this) {
                server = serverNew;
                server__resolvedKey = __key;
            }
        }
        return server;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setServer(Server2 server) {
        synchronized (this) {
            this.server = server;
            // Writes the foreign key from the server and marks it resolved, so getServer returns
            // this object without a query.
            serverId = server == null ? null : server.getServerId();
            server__resolvedKey = serverId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Image> getImages() {
        // The list is loaded once; later changes to Image rows are not seen until resetImages sets
        // it back to null.
        if (images == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ImageDao targetDao = daoSession.getImageDao();
            // The query runs without the lock. If another thread stored a list meanwhile, the
            // inner null check keeps that list and drops this result.
            List<Image> imagesNew = targetDao._queryFloorcheckVehicle_Images(floorcheckVehicleId);
            synchronized (this) {
                if(images == null) {
                    images = imagesNew;
                }
            }
        }
        return images;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetImages() {
        images = null;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResults() {
        results = null;
    }


    /**
     * Uses the same load-once pattern as getImages, against Alternative2Result rows whose
     * floorcheckVehicleId matches this vehicle. The daoSession check comes only after the null
     * test, so a list already set by Gson never needs a session.
     */
    public List<Alternative2Result> getResults() {
        if (results == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Alternative2ResultDao targetDao = daoSession.getAlternative2ResultDao();
            List<Alternative2Result> resultsNew = targetDao._queryFloorcheckVehicle_Results(floorcheckVehicleId);
            synchronized (this) {
                if(results == null) {
                    results = resultsNew;
                }
            }
        }
        return results;
    }


    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public long getFc_loc_oid() {
        // Unboxing a null Long would throw NullPointerException, so an unset location id is
        // reported as 0; callers cannot tell a stored 0 from an unset value.
        if(fc_loc_oid == null) return 0L;
        return fc_loc_oid;
    }

    /**
     * The long overload autoboxes and can never store null; use the Long overload to clear the
     * value.
     */
    public void setFc_loc_oid(long fc_loc_oid) {
        this.fc_loc_oid = fc_loc_oid;
    }

    public void setFc_loc_oid(Long fc_loc_oid) {
        this.fc_loc_oid = fc_loc_oid;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLogitude() {
        return logitude;
    }

    public void setLogitude(double logitude) {
        this.logitude = logitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getAbsentReason() {
        return absentReason;
    }

    public void setAbsentReason(String absentReason) {
        this.absentReason = absentReason;
    }

    public String getAdf1() {
        return adf1;
    }

    public void setAdf1(String adf1) {
        this.adf1 = adf1;
    }

    public String getAdf2() {
        return adf2;
    }

    public void setAdf2(String adf2) {
        this.adf2 = adf2;
    }

    public String getAdf3() {
        return adf3;
    }

    public void setAdf3(String adf3) {
        this.adf3 = adf3;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(String checkedIn) {
        this.checkedIn = checkedIn;
    }
}
