/*
 * Converts AuditObjectStatus to and from its constant name as a string; a null status throws
 * NullPointerException.
 */
package com.dravaria.sepiav3.dbModel;

public class AuditObjectStatusHandler {
    public String convertToDatabaseValue(AuditObjectStatus status) {
        return status.name();
    }

    /**
     * valueOf needs the exact constant name, such as "COMPLETE"; any other string throws
     * IllegalArgumentException.
     */
    public AuditObjectStatus convertToEntityProperty(String readyToSend) {
        return AuditObjectStatus.valueOf(readyToSend);

    }
}
