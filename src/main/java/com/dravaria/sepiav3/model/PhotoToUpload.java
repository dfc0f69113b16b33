/*
 * Serializable record of one photo waiting for upload: the uid and oid it belongs to, its picture
 * code and file, three float readings acX, acY and acZ, GPS position and accuracy, a running flag
 * and a timestamp. Every value goes through a getter and a setter, and accuracy is also a public
 * field.
 */
package com.dravaria.sepiav3.model;

import java.io.Serializable;
import java.util.Date;

public class PhotoToUpload implements Serializable {

	/**
	 * Fixed version id; changing it stops instances serialized under the old value from being
	 * deserialized.
	 */
	private static final long serialVersionUID = -7426608632105001791L;

	private String uid = "";

	private String oid = "";

	private String pic_code;

	public String accuracy;

	/**
	 * Stays null until setFile is called; the constructor leaves it unset.
	 */
	private String file;

	private float acX;

	private float acY;

	private float acZ;

	private String gps_lat;

	private String gps_lon;

	private boolean isRunning;

	private Date takenAt;

	/**
	 * Sets the defaults: empty picture code, coordinates "0.0", not running and zero readings.
	 * takenAt is set to the construction time, so it holds when the object was created unless
	 * setTakenAt replaces it.
	 */
	public PhotoToUpload() {
		setPic_code("");
		gps_lat = "0.0";
		gps_lon = "0.0";
		isRunning = false;
		setAcX(0f);
		setAcY(0f);
		setAcZ(0f);
		takenAt = new Date(System.currentTimeMillis());
	}

	public float getAcX() {
		return acX;
	}

	public float getAcY() {
		return acY;
	}

	public float getAcZ() {
		return acZ;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public String getFile() {
		return file;
	}

	public String getGps_lat() {
		return gps_lat;
	}

	public String getGps_lon() {
		return gps_lon;
	}

	public String getOid() {
		return oid;
	}

	public String getPic_code() {
		return pic_code;
	}

	public Date getTakenAt() {
		return takenAt;
	}

	public String getUid() {
		return uid;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setAcX(float acX) {
		this.acX = acX;
	}

	public void setAcY(float acY) {
		this.acY = acY;
	}

	public void setAcZ(float acZ) {
		this.acZ = acZ;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setGps_lat(String gps_lat) {
		this.gps_lat = gps_lat;
	}

	public void setGps_lon(String gps_lon) {
		this.gps_lon = gps_lon;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setPic_code(String pic_code) {
		this.pic_code = pic_code;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public void setTakenAt(Date takenAt) {
		this.takenAt = takenAt;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
