/*
 * Gson binding for the configuration returned in a login reply: app URL, terms text and HTML,
 * session id, picture count and duration, titles and reason lists, feature flags, alternatives,
 * auditor comments, picture and asset code lists, and a message. The primitive ints and booleans
 * read 0 or false when their key is missing.
 */
package com.dravaria.sepiav3.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class SepiaConfigData {

    @SerializedName("appURL")
    public String appURL;

    @SerializedName("tac")
    public String tac;

    @SerializedName("tacHtml")
    public String tacHtml;

    @SerializedName("sessionId")
    public String sessionID;

    @SerializedName("pics_count")
    public int pics_count;

    @SerializedName("pics_duration")
    public int pics_duration;

    @SerializedName("cDocTitle")
    public String cDocTitle;

    @SerializedName("fcTitle")
    public String fcTitle;

    @SerializedName("cDocList")
    public String[] cDocList;

    @SerializedName("ciTitle")
    public String ciTitle;

    /**
     * The "ciList" and "fcList" string arrays are read into the vehicle-not-here fields.
     */
    @SerializedName("ciList")
    public String[] vehicleNotHereCIList;

    @SerializedName("fcList")
    public String[] vehicleNotHereFCList;

    @SerializedName("fcInfoActive")
    public boolean isLocationInfoActive;

    @SerializedName("canUpdateSent")
    public boolean canUpdateSent;

    @SerializedName("fciAllowAddNew")
    public boolean canAddNewEntries;

    /**
     * Read from the "fciHideObjList" key as an int.
     */
    @SerializedName("fciHideObjList")
    public int listSearchMatchCount;

    @SerializedName("addUnitTitle")
    public String addUnitTitle;

    @SerializedName("canAddUnit")
    public boolean canAddUnit;

    @SerializedName("altList")
    public ArrayList<Alternative2> alternatives;

    @SerializedName("cRFID")
    public boolean useNfc;

    @SerializedName("isAuditor")
    public boolean isAuditor;

    /**
     * Auditor comments use the Alternative2Field shape and are read from "okList".
     */
    @SerializedName("okList")
    public ArrayList<Alternative2Field> auditorComments;

    @SerializedName("picCodeList")
    public ArrayList<PicCodeEntry> picCodeList;

    @SerializedName("message")
    public String message;

    @SerializedName("locAppAssignment")
    public boolean locAppAssignment;

    @SerializedName("assetCodeList")
    public ArrayList<AssetCodeEntry> assetCodeList;

    /**
     * Boxed Boolean, so null means the key was absent, which is not the same as false.
     */
    @SerializedName("doNotSpy")
    public Boolean doNotSpy;
}
