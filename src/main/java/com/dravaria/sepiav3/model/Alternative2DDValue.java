/*
 * Gson binding for one selectable option: a display text and its value.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class Alternative2DDValue {

	@SerializedName("SEL_TXT")
	public String text;

	@SerializedName("SEL_VAL")
	public String value;

}
