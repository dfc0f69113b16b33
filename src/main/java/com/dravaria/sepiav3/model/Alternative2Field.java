/*
 * Gson binding for one input field of an alternative: its ids, type, label, check settings,
 * mandatory flag and selectable values from "F_SEL".
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Alternative2Field {

	@SerializedName("F_OID")
	public String fId;

	@SerializedName("F_ID")
	public String key;

	@SerializedName("F_TYPE")
	public String type;

	@SerializedName("F_LABEL")
	public String label;

	@SerializedName("OBJ_TYPE")
	public String objType;

	@SerializedName("CHK_TYPE")
	public String checkType;

	/**
	 * Boxed Integer, so it stays null when "MIN_LENGTH" is absent from the JSON.
	 */
	@SerializedName("MIN_LENGTH")
	public Integer stringLength;

	@SerializedName("F_MAND")
	public String mandatory;

	@SerializedName("F_SEL")
	public ArrayList<Alternative2DDValue> values;

}
