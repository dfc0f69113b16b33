package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Wraps the done vehicles found under the "SRV" key.
 */
public class DoneVehicleList {
	@FieldName("SRV")
	public ArrayList<DoneVehicle> vehicles;
}
