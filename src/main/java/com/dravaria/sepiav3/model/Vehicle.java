package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * Status codes 0 to 3. status has no FieldName, unlike the mapped fields.
 */
public class Vehicle {
	public static final int OPEN = 0;
	public static final int PENDING = 1;
	public static final int PICTURE = 2;
	public static final int DONE = 3;
			
	@FieldName("OBJ_OID")
	public String oid;
	
	@FieldName("OBJ_TYPE")
	public String obj_type;
	
	@FieldName("BOX_ID")
	public String box_id;
	
	@FieldName("CHECKED_IN")
	public String checked_in;
	
	@FieldName("DESC")
	public String desc;
	
	@FieldName("FGNR")
	public String fgnr;
	
	/**
	 * A primitive int, so it is 0 when the payload has no value.
	 */
	@FieldName("NUMPIC")
	public int num_pic;
	
	@FieldName("PICREQ")
	public String pic_req;
	
	@FieldName("PICTXT")
	public String pic_txt;
	
	public int status;

	public Vehicle() {
		// Every new instance starts as OPEN.
		status = OPEN;
	}
}
