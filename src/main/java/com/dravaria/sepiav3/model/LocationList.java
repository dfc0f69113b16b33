package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Wraps the locations found under the "SRV" key.
 */
public class LocationList {
	@FieldName("SRV")
	public ArrayList<Location> locations;
}
