/*
 * Gson binding for one location: postal code, city, address, name, GPS coordinates as strings and
 * an object count.
 */
package com.dravaria.sepiav3.model;

import com.google.gson.annotations.SerializedName;

public class Location {
	@SerializedName("LOC_ZIP")
    public String loc_zip;
	@SerializedName("LOC_CITY")
    public String loc_city;
    /**
     * The oids are primitive longs, so a missing key yields 0 rather than null.
     */
    @SerializedName("SUB_OF_OID")
    public long sub_of_oid;
    @SerializedName("LOC_ADDR")
    public String loc_addr;
    @SerializedName("FC_LOC_OID")
    public long fc_loc_oid;
    @SerializedName("RET_NAME")
    public String ret_name;
    @SerializedName("GPS_LAT")
    public String gps_lat;
    @SerializedName("GPS_LNG")
    public String gps_lng;
    @SerializedName("NUM_OBJECTS")
    public String num_objects;

}
