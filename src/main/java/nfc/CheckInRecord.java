package nfc;

import android.location.Location;
import android.nfc.Tag;

/**
 * What one check of a tag, a vehicle or a document records: the tag that was read and what its
 * system info told (filled by NfcUtils.parseTag), the object it belongs to, where it was done and
 * the reason given when the object was not there. A value that callers read and write under two
 * names is one field here: the tag uid is the box id, the scanned object id is the object id,
 * the reason is the note, the alternative text is the reason text and the alternative id is the
 * NOK result sent to the server.
 */
public class CheckInRecord {
    private Tag tag;
    private String uid;
    private String oid;
    private String reason;
    private String alternativeText;
    private String alternativeId;
    private String code;
    private String version;
    private String timestamp;
    private Location location;

    private String techno;
    private String manufacturer;
    private String productName;
    private boolean customerMemoryReset;
    private boolean encryptedDataSupported;
    private boolean highSpeed;
    private boolean extendedFormat;
    private String dsfid;
    private String afi;
    private String memorySize;
    private String blockSize;
    private String icReference;

    public Tag getTag() { return tag; }
    public void setTag(Tag tag) { this.tag = tag; }
    public Tag getTagId() { return tag; }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getBoxId() { return uid; }
    public void setBoxId(String boxId) { this.uid = boxId; }

    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getObjId() { return oid; }
    public void setScanId(String scanId) { this.oid = scanId; }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public String getNote() { return reason; }

    public String getReasonText() { return alternativeText; }
    public void setAlternativeText(String alternativeText) { this.alternativeText = alternativeText; }

    public String getNokResult() { return alternativeId; }
    public void setAlternativeId(String alternativeId) { this.alternativeId = alternativeId; }

    public String getCode() { return code; }
    public String getVersion() { return version; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }

    public void setTechno(String techno) { this.techno = techno; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setCustomerMemoryReset(boolean customerMemoryReset) { this.customerMemoryReset = customerMemoryReset; }
    public void setEncryptedDataSupported(boolean encryptedDataSupported) { this.encryptedDataSupported = encryptedDataSupported; }
    public void setHighSpeed(boolean highSpeed) { this.highSpeed = highSpeed; }
    public boolean isExtendedFormat() { return extendedFormat; }
    public void setDsfid(String dsfid) { this.dsfid = dsfid; }
    public void setAfi(String afi) { this.afi = afi; }
    public void setMemorySize(String memorySize) { this.memorySize = memorySize; }
    public void setBlockSize(String blockSize) { this.blockSize = blockSize; }
    public void setIcReference(String icReference) { this.icReference = icReference; }
}
