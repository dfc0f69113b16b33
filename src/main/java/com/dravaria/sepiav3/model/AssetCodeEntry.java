package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * One asset code entry. noSpyPics is a primitive, so it is false when the payload has no value.
 */
public class AssetCodeEntry {
    @FieldName("ASSET_CODE")
    public String code;

    @FieldName("LABEL")
    public String label;

    @FieldName("NOK")
    public String nok;

	@FieldName("OK")
    public String ok;

	@FieldName("PICREQ")
    public String picReq;

	@FieldName("NO_SPIES")
    public boolean noSpyPics;

	@FieldName("VINTitleLabel")
    public String vinTitleLable;

}
