/*
 * Gson binding for a response whose "SRV" array holds done vehicles.
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class DoneVehicleList {
	@SerializedName("SRV")
	public ArrayList<DoneVehicle> vehicles;
}
