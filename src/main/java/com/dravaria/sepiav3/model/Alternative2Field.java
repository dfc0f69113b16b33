package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * One input field definition. "F_OID" maps to fId while "F_ID" maps to key, so keep the two apart.
 */
public class Alternative2Field {

	@FieldName("F_OID")
	public String fId;

	@FieldName("F_ID")
	public String key;

	@FieldName("F_TYPE")
	public String type;

	@FieldName("F_LABEL")
	public String label;

	@FieldName("OBJ_TYPE")
	public String objType;

	@FieldName("CHK_TYPE")
	public String checkType;

	/**
	 * A boxed Integer, so it stays null when the payload has no value.
	 */
	@FieldName("MIN_LENGTH")
	public Integer stringLength;

	@FieldName("F_MAND")
	public String mandatory;

	@FieldName("F_SEL")
	public ArrayList<Alternative2DDValue> values;

}
