/*
 * Gson payload for a login request: credentials, app version, client info sent as "cliInfo",
 * language and tag id.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class LoginData {
	@SerializedName("username")
	public String username;

	@SerializedName("password")
	public String password;

	@SerializedName("version")
	public String version;

	@SerializedName("cliInfo")
	public String systemVersion;

	@SerializedName("lang")
	public String language;

	@SerializedName("tagID")
	public String tagID;

}
