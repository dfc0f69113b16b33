package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps the alternatives found under the "SRV" key.
 */
public class Alternative2List {

	@SerializedName("SRV")
	public ArrayList<Alternative2> alternates;

}
