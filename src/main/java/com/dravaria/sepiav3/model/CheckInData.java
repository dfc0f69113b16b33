package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * Check-in payload. The picture and data block travel as raw byte arrays alongside the string
 * fields.
 */
public class CheckInData {
	@FieldName("datablock")
	public byte[] dataBlock;

	@FieldName("sessionId")
	public String sessionID;

	@FieldName("objId")
	public String objId;

	@FieldName("uid")
	public String boxId;

	@FieldName("version")
	public String version;

	@FieldName("gps_lat")
	public String gpsLat;

	@FieldName("gps_lng")
	public String gpsLng;

	@FieldName("acu")
	public String accuracy;

	@FieldName("pic1")
	public byte[] pic;

	/**
	 * A primitive int, so it is 0 unless it is set.
	 */
	@FieldName("adpic")
	public int adpic;

	@FieldName("adf1")
	public String adf1;

	@FieldName("adf2")
	public String adf2;

	@FieldName("adf3")
	public String adf3;

	@FieldName("nokResult")
	public String nokResult;
}
