/*
 * Gson binding for one alternative entry: an id, text, object type, picture count and label, and
 * up to three fields that each pair a type with a label.
 */
package com.dravaria.sepiav3.model;

import logging.Logger;

import com.google.gson.annotations.SerializedName;

public class AlternativText {
	@SerializedName("ALT_ID")
	public String alt_id;
	@SerializedName("ALT_TXT")
	public String alt_txt;
	@SerializedName("OBJ_TYPE")
    public String obj_type;
	@SerializedName("PICS_NUM")
    public String pics_num;
	@SerializedName("PICS_LABEL")
    public String pics_label;
	@SerializedName("F1_TYPE")
	public String f1_type;
	@SerializedName("F1_LABEL")
	public String f1_label;
	@SerializedName("F2_TYPE")
	public String f2_type;
	@SerializedName("F2_LABEL")
	public String f2_label;
	@SerializedName("F3_TYPE")
	public String f3_type;
	@SerializedName("F3_LABEL")
	public String f3_label;
	
	
	/**
	 * Single-letter type codes for number, date and text fields.
	 */
	public static String ALERNATIVE_TYPE_NUMBER = "N";
	public static String ALERNATIVE_TYPE_DATE = "D";
	public static String ALERNATIVE_TYPE_TEXT = "T";
	
	/**
	 * Returns true when at least one of the three fields has both a non-empty label and a
	 * non-empty type. For example, only f2_label and f2_type set gives true, while f1_label set
	 * with a null f1_type counts as no field. The result is logged under the "ALTTEXT" tag.
	 */
	public boolean hasAltText() {
		if((f1_label == null || f1_label.isEmpty() || f1_type == null || f1_type.isEmpty()) &&
		   (f2_label == null || f2_label.isEmpty() || f2_type == null || f2_type.isEmpty()) &&
		   (f3_label == null || f3_label.isEmpty() || f3_type == null || f3_type.isEmpty()) ) {
			Logger.log("ALTTEXT", "alttext false");
			return false;
		} else {
			Logger.log("ALTTEXT", "alttext true");
			return true;
		}
	}
}
