package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Wraps the alternatives found under the "SRV" key.
 */
public class Alternative2List {

	@FieldName("SRV")
	public ArrayList<Alternative2> alternates;

}
