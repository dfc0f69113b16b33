/*
 * Lifecycle states shared by FloorcheckVehicle and Image records.
 */
package com.dravaria.sepiav3.dbModel;

public enum AuditObjectStatus {
    INCOMPLETE,
    READYTOSYNC,
    INPROGRESS,
    COMPLETE
}
