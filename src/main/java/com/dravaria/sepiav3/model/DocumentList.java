/*
 * Gson binding for a response whose "SRV" array holds documents.
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class DocumentList {
	@SerializedName("SRV")
	public ArrayList<Document> documents;
}
