package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * One alternative entry. Its input fields are in the "ADF_LIST" list rather than in fixed slots.
 */
public class Alternative2 {

	@FieldName("ALT_ID")
	public String altId;

	@FieldName("ALT_TXT")
	public String text;

	@FieldName("OBJ_TYPE")
	public String type;

	@FieldName("CHK_TYPE")
	public String checkType;

	@FieldName("ADF_LIST")
	public ArrayList<Alternative2Field> fields;

}
