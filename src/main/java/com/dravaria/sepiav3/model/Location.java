package com.dravaria.sepiav3.model;

import serialization.FieldName;

/**
 * The two oid fields are primitive longs, so they read 0 when the payload has no value. The GPS
 * values stay strings.
 */
public class Location {
	@FieldName("LOC_ZIP")
    public String loc_zip;
	@FieldName("LOC_CITY")
    public String loc_city;
    @FieldName("SUB_OF_OID")
    public long sub_of_oid;
    @FieldName("LOC_ADDR")
    public String loc_addr;
    @FieldName("FC_LOC_OID")
    public long fc_loc_oid;
    @FieldName("RET_NAME")
    public String ret_name;
    @FieldName("GPS_LAT")
    public String gps_lat;
    @FieldName("GPS_LNG")
    public String gps_lng;
    @FieldName("NUM_OBJECTS")
    public String num_objects;

}
