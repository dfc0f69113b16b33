/*
 * Gson binding for a response whose "SRV" array holds vehicles.
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class VehicleList {
	@SerializedName("SRV")
	public ArrayList<Vehicle> vehicles;
}
