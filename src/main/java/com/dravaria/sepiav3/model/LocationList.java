/*
 * Gson binding for a response whose "SRV" array holds locations.
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LocationList {
	@SerializedName("SRV")
	public ArrayList<Location> locations;
}
