package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * The configuration sits under the "SRV" key.
 */
public class LoginResponse {
	@FieldName("SRV")
	public SepiaConfigData sepiaConfig;
}
