package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Wraps the vehicles found under the "SRV" key.
 */
public class VehicleList {
	@FieldName("SRV")
	public ArrayList<Vehicle> vehicles;
}
