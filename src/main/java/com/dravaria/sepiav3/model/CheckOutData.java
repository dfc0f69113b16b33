package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * Check-out payload. It carries no object id or picture, unlike the check-in payload.
 */
public class CheckOutData {
	@FieldName("datablock")
	public byte[] dataBlock;

	@FieldName("sessionId")
	public String sessionID;

	@FieldName("uid")
	public String boxId;

	@FieldName("version")
	public String version;

	@FieldName("gps_lat")
	public String gpsLat;

	@FieldName("gps_lng")
	public String gpsLng;

}
