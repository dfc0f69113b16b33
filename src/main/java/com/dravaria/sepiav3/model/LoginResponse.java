/*
 * Gson binding for a login reply whose "SRV" object holds the configuration data.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
	@SerializedName("SRV")
	public SepiaConfigData sepiaConfig;
}
