/*
 * Gson binding for one alternative: its id, text, object type and check type, and its fields from
 * "ADF_LIST".
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Alternative2 {

	@SerializedName("ALT_ID")
	public String altId;

	@SerializedName("ALT_TXT")
	public String text;

	@SerializedName("OBJ_TYPE")
	public String type;

	@SerializedName("CHK_TYPE")
	public String checkType;

	@SerializedName("ADF_LIST")
	public ArrayList<Alternative2Field> fields;

}
