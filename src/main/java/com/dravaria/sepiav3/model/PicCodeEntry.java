package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * One picture code entry. Every field is kept as a string, including the mode.
 */
public class PicCodeEntry {
    @FieldName("PIC_CODE")
    public String picCode;

    @FieldName("LABEL")
    public String picLabel;

	@FieldName("BTN")
    public String btnText;

	@FieldName("PIC_MODE")
    public String picMode;
}
