/*
 * Gson payload for a check-out request: a data block, session and box ids, version and GPS
 * position.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class CheckOutData {
	@SerializedName("datablock")
	public byte[] dataBlock;

	@SerializedName("sessionId")
	public String sessionID;

	@SerializedName("uid")
	public String boxId;

	@SerializedName("version")
	public String version;

	@SerializedName("gps_lat")
	public String gpsLat;

	@SerializedName("gps_lng")
	public String gpsLng;

}
