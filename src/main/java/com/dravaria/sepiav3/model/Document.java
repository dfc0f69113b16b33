/*
 * Gson binding for one document entry: object id, box id, check-in value, description and number,
 * plus a status field.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class Document {
	/**
	 * Status codes 0 to 3 for status; Gson uses the no-argument constructor, so each instance
	 * starts at OPEN.
	 */
	public static final int OPEN = 0;
	public static final int PENDING = 1;
	public static final int PICTURE = 2;
	public static final int DONE = 3;
			
	@SerializedName("OBJ_OID")
	public String oid;
	
	@SerializedName("BOX_ID")
	public String box_id;
	
	@SerializedName("CHECKED_IN")
	public String checked_in;
	
	@SerializedName("DESC")
	public String desc;
	
	@SerializedName("FGNR")
	public String fgnr;
	
	public int status;

	public Document() {
		status = OPEN;
	}
}
