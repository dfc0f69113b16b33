/*
 * Gson binding for one asset code entry with its label, OK/NOK texts and picture requirement.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class AssetCodeEntry {
    @SerializedName("ASSET_CODE")
    public String code;

    @SerializedName("LABEL")
    public String label;

    @SerializedName("NOK")
    public String nok;

	@SerializedName("OK")
    public String ok;

	@SerializedName("PICREQ")
    public String picReq;

	/**
	 * Primitive boolean, so it reads false when "NO_SPIES" is missing.
	 */
	@SerializedName("NO_SPIES")
    public boolean noSpyPics;

	@SerializedName("VINTitleLabel")
    public String vinTitleLable;

}
