/*
 * Gson binding for one vehicle: ids, type, check-in value, description, number, picture count,
 * requirement and text, plus a status field.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class Vehicle {
	/**
	 * Status codes 0 to 3 for status. The constructor starts each instance at OPEN, and
	 * DoneVehicle inherits this.
	 */
	public static final int OPEN = 0;
	public static final int PENDING = 1;
	public static final int PICTURE = 2;
	public static final int DONE = 3;
			
	@SerializedName("OBJ_OID")
	public String oid;
	
	@SerializedName("OBJ_TYPE")
	public String obj_type;
	
	@SerializedName("BOX_ID")
	public String box_id;
	
	@SerializedName("CHECKED_IN")
	public String checked_in;
	
	@SerializedName("DESC")
	public String desc;
	
	@SerializedName("FGNR")
	public String fgnr;
	
	@SerializedName("NUMPIC")
	public int num_pic;
	
	@SerializedName("PICREQ")
	public String pic_req;
	
	@SerializedName("PICTXT")
	public String pic_txt;
	
	public int status;

	public Vehicle() {
		status = OPEN;
	}
}
