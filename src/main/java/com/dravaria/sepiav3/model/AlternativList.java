package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Wraps the server list found under the "SRV" key.
 */
public class AlternativList {
	@FieldName("SRV")
	public ArrayList<AlternativText> alternativText;
}
