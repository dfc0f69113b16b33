/*
 * Gson binding for a response whose "SRV" array holds alternative texts.
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AlternativList {
	@SerializedName("SRV")
	public ArrayList<AlternativText> alternativText;
}
