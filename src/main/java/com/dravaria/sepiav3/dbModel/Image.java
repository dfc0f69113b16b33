/*
 * Describes one stored picture by its path, type and capture time, together with three-axis gyro
 * and acc readings and a latitude, longitude and accuracy fix. As a greenDAO entity it belongs to
 * one FloorcheckVehicle through floorcheckVehicleId, and FloorcheckVehicle.getImages collects the
 * rows carrying that vehicle's id. getVehicle resolves the parent lazily and caches it per key,
 * while setVehicle writes the key from a given object. getVehicle, delete, update and refresh need
 * a DaoSession attached through __setDaoSession; without one they throw DaoException.
 */
package com.dravaria.sepiav3.dbModel;

import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class Image {

    private Long imageId;
    /**
     * Foreign key to the owning FloorcheckVehicle; it decides which vehicle's getImages result
     * includes this image.
     */
    private Long floorcheckVehicleId;
    private String path;
    /**
     * Status of this image alone, kept apart from the status of its vehicle.
     */
    private AuditObjectStatus status;
    private String type;


    private Date takenAt;
    /**
     * The sensor and location values are primitives, so an image built with the no-argument
     * constructor holds 0.0 in each until it is set.
     */
    private double gyroX;
    private double gyroY;
    private double gyroZ;
    private double accX;
    private double accY;
    private double accZ;
    private double latitude;
    private double logitude;
    private double accuracy;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient ImageDao myDao;

    private FloorcheckVehicle vehicle;
    /**
     * Key the cached vehicle was loaded for; getVehicle compares it with floorcheckVehicleId.
     */
    private transient Long vehicle__resolvedKey;


    public Image() {
    }

    /**
     * Sets every column. The vehicle object itself is not passed; getVehicle resolves it later.
     */
    public Image(Long imageId, Long floorcheckVehicleId, String path, AuditObjectStatus status, String type, Date takenAt, double gyroX, double gyroY, double gyroZ, double accX, double accY, double accZ, double latitude, double logitude, double accuracy) {
        this.imageId = imageId;
        this.floorcheckVehicleId = floorcheckVehicleId;
        this.path = path;
        this.status = status;
        this.type = type;
        this.takenAt = takenAt;
        this.gyroX = gyroX;
        this.gyroY = gyroY;
        this.gyroZ = gyroZ;
        this.accX = accX;
        this.accY = accY;
        this.accZ = accZ;
        this.latitude = latitude;
        this.logitude = logitude;
        this.accuracy = accuracy;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, so the entity counts as detached.
        myDao = daoSession != null ? daoSession.getImageDao() : null;
    }

    public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public Long getFloorcheckVehicleId() {
        return floorcheckVehicleId;
    }

    /**
     * Changing the key does not update a FloorcheckVehicle's images list that is already loaded;
     * that owner must call resetImages to see the move.
     */
    public void setFloorcheckVehicleId(Long floorcheckVehicleId) {
        this.floorcheckVehicleId = floorcheckVehicleId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AuditObjectStatus getStatus() {
        return status;
    }

    public void setStatus(AuditObjectStatus status) {
        this.status = status;
    }


    /**
     * To-one relationship, resolved on first access.
     */
    public FloorcheckVehicle getVehicle() {
        Long __key = floorcheckVehicleId;
        // Reloads when nothing was resolved yet or floorcheckVehicleId changed. For example, an
        // image moved from vehicle 3 to 4 with setFloorcheckVehicleId(4) loads vehicle 4 on the
        // next call.
        if (vehicle__resolvedKey == null || !vehicle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FloorcheckVehicleDao targetDao = daoSession.getFloorcheckVehicleDao();
            // Loaded outside the lock; the pair below is then set under the lock, so the cached
            // vehicle and its key are written together.
            FloorcheckVehicle vehicleNew = targetDao.load(__key);
            synchronized (this) {
                vehicle = vehicleNew;
                vehicle__resolvedKey = __key;
            }
        }
        return vehicle;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setVehicle(FloorcheckVehicle vehicle) {
        synchronized (this) {
            this.vehicle = vehicle;
            // Deriving the key from the object keeps the column and the cached object in step;
            // with null, both become null.
            floorcheckVehicleId = vehicle == null ? null : vehicle.getFloorcheckVehicleId();
            vehicle__resolvedKey = floorcheckVehicleId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only through __setDaoSession, so an image that was constructed but never
        // attached fails here instead of reaching the DAO.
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTakenAt() {
        return this.takenAt;
    }

    public void setTakenAt(Date takenAt) {
        this.takenAt = takenAt;
    }

    public double getGyroX() {
        return gyroX;
    }

    public void setGyroX(double gyroX) {
        this.gyroX = gyroX;
    }

    public double getGyroY() {
        return gyroY;
    }

    public void setGyroY(double gyroY) {
        this.gyroY = gyroY;
    }

    public double getGyroZ() {
        return gyroZ;
    }

    public void setGyroZ(double gyroZ) {
        this.gyroZ = gyroZ;
    }

    public double getAccX() {
        return accX;
    }

    public void setAccX(double accX) {
        this.accX = accX;
    }

    public double getAccY() {
        return accY;
    }

    public void setAccY(double accY) {
        this.accY = accY;
    }

    public double getAccZ() {
        return accZ;
    }

    public void setAccZ(double accZ) {
        this.accZ = accZ;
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
}
