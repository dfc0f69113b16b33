/*
 * A Vehicle from a done list, adding its recorded alternative field results and its NOK result
 * text.
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class DoneVehicle extends Vehicle {

	@SerializedName("adfList")
	public ArrayList<DoneVehicleAlternative2Result> adfList;

	@SerializedName("nokResult")
	public String nokResult;

}
