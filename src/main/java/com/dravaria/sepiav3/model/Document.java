package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * Status codes 0 to 3. status has no FieldName, unlike the mapped fields.
 */
public class Document {
	public static final int OPEN = 0;
	public static final int PENDING = 1;
	public static final int PICTURE = 2;
	public static final int DONE = 3;
			
	@FieldName("OBJ_OID")
	public String oid;
	
	@FieldName("BOX_ID")
	public String box_id;
	
	@FieldName("CHECKED_IN")
	public String checked_in;
	
	@FieldName("DESC")
	public String desc;
	
	@FieldName("FGNR")
	public String fgnr;
	
	public int status;

	public Document() {
		// Every new instance starts as OPEN.
		status = OPEN;
	}
}
