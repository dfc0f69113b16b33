package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Adds the recorded field results and the NOK result to the inherited vehicle fields.
 */
public class DoneVehicle extends Vehicle {

	@FieldName("adfList")
	public ArrayList<DoneVehicleAlternative2Result> adfList;

	@FieldName("nokResult")
	public String nokResult;

}
