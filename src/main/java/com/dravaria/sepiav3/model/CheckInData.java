/*
 * Gson payload for a check-in request: a data block, session, object and box ids, version, GPS
 * position and accuracy, one picture, and three extra field values.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class CheckInData {
	/**
	 * By default Gson writes a byte array as a JSON array of numbers, not as a Base64 string.
	 */
	@SerializedName("datablock")
	public byte[] dataBlock;

	@SerializedName("sessionId")
	public String sessionID;

	@SerializedName("objId")
	public String objId;

	@SerializedName("uid")
	public String boxId;

	@SerializedName("version")
	public String version;

	@SerializedName("gps_lat")
	public String gpsLat;

	@SerializedName("gps_lng")
	public String gpsLng;

	@SerializedName("acu")
	public String accuracy;

	@SerializedName("pic1")
	public byte[] pic;

	@SerializedName("adpic")
	public int adpic;

	@SerializedName("adf1")
	public String adf1;

	@SerializedName("adf2")
	public String adf2;

	@SerializedName("adf3")
	public String adf3;

	@SerializedName("nokResult")
	public String nokResult;
}
