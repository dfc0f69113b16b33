package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Wraps the documents found under the "SRV" key.
 */
public class DocumentList {
	@FieldName("SRV")
	public ArrayList<Document> documents;
}
