/*
 * Gson binding for one picture code entry: code, label, button text and picture mode.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class PicCodeEntry {
    @SerializedName("PIC_CODE")
    public String picCode;

    @SerializedName("LABEL")
    public String picLabel;

	@SerializedName("BTN")
    public String btnText;

	@SerializedName("PIC_MODE")
    public String picMode;
}
