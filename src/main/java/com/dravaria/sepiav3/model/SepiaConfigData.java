package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import serialization.FieldName;

/**
 * Configuration returned at login. Most flags are primitives and read false or 0 when the payload
 * has no value.
 */
public class SepiaConfigData {

    @FieldName("appURL")
    public String appURL;

    @FieldName("tac")
    public String tac;

    @FieldName("tacHtml")
    public String tacHtml;

    @FieldName("sessionId")
    public String sessionID;

    @FieldName("pics_count")
    public int pics_count;

    @FieldName("pics_duration")
    public int pics_duration;

    @FieldName("cDocTitle")
    public String cDocTitle;

    @FieldName("fcTitle")
    public String fcTitle;

    @FieldName("cDocList")
    public String[] cDocList;

    @FieldName("ciTitle")
    public String ciTitle;

    @FieldName("ciList")
    public String[] vehicleNotHereCIList;

    @FieldName("fcList")
    public String[] vehicleNotHereFCList;

    @FieldName("fcInfoActive")
    public boolean isLocationInfoActive;

    @FieldName("canUpdateSent")
    public boolean canUpdateSent;

    @FieldName("fciAllowAddNew")
    public boolean canAddNewEntries;

    /**
     * Mapped from the "fciHideObjList" key despite the field name.
     */
    @FieldName("fciHideObjList")
    public int listSearchMatchCount;

    @FieldName("addUnitTitle")
    public String addUnitTitle;

    @FieldName("canAddUnit")
    public boolean canAddUnit;

    @FieldName("altList")
    public ArrayList<Alternative2> alternatives;

    @FieldName("cRFID")
    public boolean useNfc;

    @FieldName("isAuditor")
    public boolean isAuditor;

    @FieldName("okList")
    public ArrayList<Alternative2Field> auditorComments;

    @FieldName("picCodeList")
    public ArrayList<PicCodeEntry> picCodeList;

    @FieldName("message")
    public String message;

    @FieldName("locAppAssignment")
    public boolean locAppAssignment;

    @FieldName("assetCodeList")
    public ArrayList<AssetCodeEntry> assetCodeList;

    /**
     * A boxed Boolean, unlike the other flags, so it can be null when the key is absent. Unboxing
     * it then throws.
     */
    @FieldName("doNotSpy")
    public Boolean doNotSpy;
}
