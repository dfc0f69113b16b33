/*
 * Gson binding for a general server reply: an object id, a response string from "SRV" and a
 * message.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
	@SerializedName("OBJ_OID")
	public String objectId;

	@SerializedName("SRV")
	public String response;

	@SerializedName("MSG")
	public String message;
}
