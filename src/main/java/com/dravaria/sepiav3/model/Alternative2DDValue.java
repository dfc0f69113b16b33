package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * One selectable option: the text that is shown and the value that is stored.
 */
public class Alternative2DDValue {

	@FieldName("SEL_TXT")
	public String text;

	@FieldName("SEL_VAL")
	public String value;

}
