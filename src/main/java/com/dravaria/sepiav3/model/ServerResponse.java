package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * A generic server reply: the object id, a response string and a message.
 */
public class ServerResponse {
	@FieldName("OBJ_OID")
	public String objectId;

	@FieldName("SRV")
	public String response;

	@FieldName("MSG")
	public String message;
}
