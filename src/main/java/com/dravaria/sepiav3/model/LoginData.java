package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * Login request. systemVersion is sent under the "cliInfo" key.
 */
public class LoginData {
	@FieldName("username")
	public String username;

	@FieldName("password")
	public String password;

	@FieldName("version")
	public String version;

	@FieldName("cliInfo")
	public String systemVersion;

	@FieldName("lang")
	public String language;

	@FieldName("tagID")
	public String tagID;

}
