/*
 * Gson binding for one recorded alternative field result, exposing its four value strings and
 * object id through IAlternative2Result.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class DoneVehicleAlternative2Result implements IAlternative2Result {

	/**
	 * The fields are private, but Gson fills them by reflection from the tagged keys.
	 */
	@SerializedName("adfS")
	private String adfS;

	@SerializedName("adfN")
	private String adfN;

	@SerializedName("adfT")
	private String adfT;

	@SerializedName("adfD")
	private String adfD;

	/**
	 * Read from "adf_oid" but exposed through getOid and setOid.
	 */
	@SerializedName("adf_oid")
	private String oid;

	@Override
	public String getAdfD() {
		return adfD;
	}

	@Override
	public String getAdfN() {
		return adfN;
	}

	@Override
	public String getAdfS() {
		return adfS;
	}

	@Override
	public String getAdfT() {
		return adfT;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public void setAdfD(String adfD) {
		this.adfD = adfD;
	}

	@Override
	public void setAdfN(String adfN) {
		this.adfN = adfN;
	}

	@Override
	public void setAdfS(String adfS) {
		this.adfS = adfS;
	}

	@Override
	public void setAdfT(String adfT) {
		this.adfT = adfT;
	}

	@Override
	public void setOid(String oid) {
		this.oid = oid;
	}

}
