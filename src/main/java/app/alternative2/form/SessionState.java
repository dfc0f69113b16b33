package app.alternative2.form;

import android.location.Location;
import android.net.Uri;

import com.dravaria.sepiav3.dbModel.Alternative2Result;
import com.dravaria.sepiav3.model.AlternativText;
import com.dravaria.sepiav3.model.Alternative2;
import com.dravaria.sepiav3.model.Alternative2Field;
import com.dravaria.sepiav3.model.AssetCodeEntry;
import com.dravaria.sepiav3.model.Document;
import com.dravaria.sepiav3.model.DocumentList;
import com.dravaria.sepiav3.model.DoneVehicleList;
import com.dravaria.sepiav3.model.LocationList;
import com.dravaria.sepiav3.model.PhotoToUpload;
import com.dravaria.sepiav3.model.PicCodeEntry;
import com.dravaria.sepiav3.model.Vehicle;
import com.dravaria.sepiav3.model.VehicleList;

import nfc.CheckInRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Process-wide holder for the form screens' state. It is created lazily by getInstance and never
 * reset, so every value set here lives until the process ends.
 */
public class SessionState {

    private Location lastLocation;
    private Calendar fixTime;
    private boolean writable;
    private boolean locked;
    private boolean ready;
    private boolean readOnly;
    private boolean tagPresent;
    private boolean tagError;
    private boolean alreadyWritten;
    private boolean wrongTag;
    private boolean confirmed;
    private boolean scanning;
    private int tagState;
    private boolean initialized;

    private float posLat;
    private float posLng;
    private float posAlt;
    /** Acceleration along the device axes, kept current by the accelerometer listener. */
    private float accX;
    private float accY;
    private float accZ;

    private String[] tagTypes;
    private String[] tagAlerts;
    private String[] tagSpecs;

    private String vehicleFgnr;
    private String vehicleNo;

    private String customerId;
    private String filterText;
    private String documentId;
    private String scanId;
    private String searchHint;

    private String selectedText;

    private String lastCode;
    private String scanCode;
    private String sessionKey;
    private String note;
    private List<Alternative2Field> alternativeFields;
    private List<Alternative2> alternatives;
    private List<Alternative2Result> results;
    private List<AlternativText> altTexts;
    private List<AlternativText> altTextsExtra;
    private List<AlternativText> altTextsLast;
    private List<Alternative2Result> resultsFiltered;

    private List<PicCodeEntry> picCodes;
    private List<AssetCodeEntry> assetCodes;


    private int searchRadius;
    private long lastUpdate;

    private PhotoToUpload currentPhoto;
    private Uri photoUri;
    private CheckInRecord currentTag;
    private CheckInRecord lastTag;
    private Document selectedDocument;
    private Vehicle selectedVehicle;
    private List<PhotoToUpload> photosToUpload;
    private List<PhotoToUpload> uploadedPhotos;;
    private List<CheckInRecord> tagList;
    private List<CheckInRecord> tagsRead;
    private List<CheckInRecord> tagsPending;
    private Vector<CheckInRecord> tagQueue;
    private HashMap<String, CheckInRecord> tagsById;
    private HashMap<String, CheckInRecord> tagsByUid;
    private List<PhotoToUpload> photoList;

    private VehicleList vehiclesNearby;
    private LocationList locations;
    private VehicleList vehicles;
    private VehicleList vehicleFilter;
    private DoneVehicleList doneVehicles;
    private HashMap<Long, VehicleList> vehiclesCache;
    private HashMap<Long, DoneVehicleList> doneCache;
    private DocumentList documents;


    private DataStore dataStore;

    // singleton constructor
    private SessionState() {

        // initialize lists
        locations = null;
        vehicles = null;
        doneVehicles = null;
        vehicleFilter = null;
        documents = null;
        vehiclesNearby = null;
        // The starting radius is 15. The unit is whatever the code reading getSearchRadius
        // assumes.
        searchRadius = 15;
        vehiclesCache = null;
        doneCache = null;
        tagQueue = new Vector<CheckInRecord>();
        tagsById = new HashMap<String, CheckInRecord>();
        tagsByUid = new HashMap<String, CheckInRecord>();
        photoList = new ArrayList<PhotoToUpload>();
        // The photo queue and the uploaded-photos list (the spy pictures the camera preview took)
        // are set through their setters.
        setPhotoQueue(new ArrayList<PhotoToUpload>());
        setUploadedPhotos(new ArrayList<PhotoToUpload>());
        tagList = new ArrayList<CheckInRecord>();
        tagsRead = new ArrayList<CheckInRecord>();
        tagsPending = new ArrayList<CheckInRecord>();
        searchHint = "";
        lastCode = "";
        // Starts true. Only setInitialized changes it.
        initialized = true;

        altTexts = new ArrayList<AlternativText>();
        altTextsExtra = new ArrayList<AlternativText>();
        altTextsLast = new ArrayList<AlternativText>();
        alternatives = new ArrayList<Alternative2>();
        alternativeFields = new ArrayList<Alternative2Field>();
        results = new ArrayList<Alternative2Result>();
        picCodes = new ArrayList<PicCodeEntry>();
        assetCodes = new ArrayList<AssetCodeEntry>();
        scanCode = null;
        // Stays null until setResultsFiltered is called, so callers must handle null here, unlike
        // results.
        resultsFiltered = null;

        lastLocation = null;

        dataStore = new DataStore();
        sessionKey = "";
    }

    //singleton instance
    private static SessionState instance = null;

    // singleton getter
    public static SessionState getInstance() {
        // The check and the assignment are not synchronized. Two threads calling getInstance
        // concurrently for the first time could each build a separate instance.
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public HashMap<Long, DoneVehicleList> getDoneCache() {
        // Created on first access, so this getter never returns null, even though the constructor
        // leaves the field null.
        if (doneCache == null) {
            doneCache = new HashMap<>();
        }
        return doneCache;
    }

    public void setTagState(int tagState) {
        this.tagState = tagState;
    }

    public void setTagPresent(boolean tagPresent) {
        this.tagPresent = tagPresent;
    }

    public boolean isTagPresent() {
        return tagPresent;
    }

    public boolean isScanning() {
        return scanning;
    }

    public float getPosLat() {
        return posLat;
    }

    public void setPosLat(float posLat) {
        this.posLat = posLat;
    }

    public float getPosLng() {
        return posLng;
    }

    public void setPosLng(float posLng) {
        this.posLng = posLng;
    }

    public float getPosAlt() {
        return posAlt;
    }

    public void setPosAlt(float posAlt) {
        this.posAlt = posAlt;
    }

    public float getAccX() {
        return accX;
    }

    public float getAccY() {
        return accY;
    }

    public float getAccZ() {
        return accZ;
    }

    public void setAcceleration(float accX, float accY, float accZ) {
        this.accX = accX;
        this.accY = accY;
        this.accZ = accZ;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        // The fix time is taken from the wall clock when this setter runs, not from the Location.
        // It is updated even when the location passed in is null.
        this.fixTime = Calendar.getInstance();
        this.lastLocation = lastLocation;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public VehicleList getVehiclesNearby() {
        return vehiclesNearby;
    }

    public HashMap<Long, VehicleList> getVehiclesCache() {
        if (vehiclesCache == null) {
            vehiclesCache = new HashMap<>();
        }
        return vehiclesCache;
    }

    public void setDocuments(DocumentList documents) {
        this.documents = documents;
    }

    public LocationList getLocations() {
        return locations;
    }

    public List<Alternative2Result> getResults() {
        return results;
    }

    public void setResults(List<Alternative2Result> results) {
        this.results = results;
    }


    /**
     * Returns the first alternative whose altId equals id, or null if none does. An alternative
     * with a null altId makes this throw NullPointerException.
     */
    public Alternative2 findAlternativeById(String id) {
        Alternative2 result = null;
        for(Alternative2 a : alternatives) {
            if(a.altId.equals(id)) {
                result = a;
                break;
            }
        }
        return result;
    }

    public void setAlternatives(List<Alternative2> alternatives) {
        // A null argument becomes an empty list, so the find methods can always iterate over the
        // alternatives without a null check.
        this.alternatives = (alternatives != null ? alternatives : new ArrayList<Alternative2>());
    }

    /**
     * Exact, case-sensitive match on text. The first hit wins, and null is returned when nothing
     * matches.
     */
    public Alternative2 findAlternativeByText(String text) {
        Alternative2 result = null;
        for(Alternative2 a : alternatives) {
            if(a.text.equals(text)) {
                result = a;
                break;
            }
        }
        return result;
    }

    public void setSelectedText(String text) {
        this.selectedText = text;
    }

    /**
     * Matches on a substring of type, so "A" also selects types like "AB". flowType is not used
     * when matching.
     */
    public List<Alternative2> findAlternativesByType(String flowType, String type) {
        List<Alternative2> result = new ArrayList<Alternative2>();
        for(Alternative2 a : alternatives) {
            if (a.type.contains(type)) {
                result.add(a);
            }
        }
        return result;
    }

    public void setAlternativeFields(List<Alternative2Field> alternativeFields) {
        // A null argument becomes an empty list, because findAlternativeFields reads its size
        // without a null check.
        this.alternativeFields = (alternativeFields != null ? alternativeFields : new ArrayList<Alternative2Field>());
    }

    public String getSelectedText() {
        return selectedText;
    }


    public void setLocations(LocationList locations) {
        this.locations = locations;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public List<PhotoToUpload> getPhotoList() {
        return photoList;
    }

    public int getSearchRadius() {
        return searchRadius;
    }

    public void setSearchRadius(int searchRadius) {
        this.searchRadius = searchRadius;
    }

    public List<PicCodeEntry> getPicCodes() {
        return picCodes;
    }

    public void setPicCodes(List<PicCodeEntry> picCodes) {
        // A null argument becomes an empty list, so getPicCodes never returns null.
        this.picCodes = (picCodes != null ? picCodes : new ArrayList<PicCodeEntry>());
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public List<Alternative2Result> getResultsFiltered() {
        return resultsFiltered;
    }

    public void setResultsFiltered(List<Alternative2Result> resultsFiltered) {
        this.resultsFiltered = resultsFiltered;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setVehicleFgnr(String fgnr) {
        this.vehicleFgnr = fgnr;
    }

    public String getVehicleFgnr() {
        return vehicleFgnr;
    }

    public List<PhotoToUpload> getUploadedPhotos() {
        return uploadedPhotos;
    }

    public void setUploadedPhotos(List<PhotoToUpload> uploadedPhotos) {
        this.uploadedPhotos = uploadedPhotos;
    }

    public CheckInRecord getLastTag() {
        return lastTag;
    }

    public void setLastTag(CheckInRecord lastTag) {
        this.lastTag = lastTag;
    }

    public Document getSelectedDocument() {
        return selectedDocument;
    }

    public void setSelectedDocument(Document d) {
        this.selectedDocument = d;
    }

    public CheckInRecord getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(CheckInRecord currentTag) {
        this.currentTag = currentTag;
    }

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public PhotoToUpload getCurrentPhoto() {
        return currentPhoto;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setCurrentPhoto(PhotoToUpload currentPhoto) {
        this.currentPhoto = currentPhoto;
    }

    public List<PhotoToUpload> getPhotoQueue() {
        return photosToUpload;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Vehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    public void setPhotoQueue(List<PhotoToUpload> photosToUpload) {
        this.photosToUpload = photosToUpload;
    }

    public List<CheckInRecord> getTagsRead() {
        return tagsRead;
    }

    public void setSelectedVehicle(Vehicle selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
    }

    public String[] getTagTypes() {
        return tagTypes;
    }

    public void setAlreadyWritten(boolean alreadyWritten) {
        this.alreadyWritten = alreadyWritten;
    }

    public boolean isReady() {
        return ready;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setTagTypes(String[] tagTypes) {
        this.tagTypes = tagTypes;
    }

    public boolean isTagError() {
        return tagError;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setTagSpecs(String[] tagSpecs) {
        this.tagSpecs = tagSpecs;
    }

    public boolean isWrongTag() {
        return wrongTag;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isAlreadyWritten() {
        return alreadyWritten;
    }

    public void setLastCode(String lastCode) {
        this.lastCode = lastCode;
    }

    public VehicleList getVehicleFilter() {
        return vehicleFilter;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public DocumentList getDocuments() {
        return documents;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public DoneVehicleList getDoneVehicles() {
        return doneVehicles;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setVehicles(VehicleList vehicles) {
        this.vehicles = vehicles;
    }

    public VehicleList getVehicles() {
        return vehicles;
    }

    public void setTagError(boolean tagError) {
        this.tagError = tagError;
    }

    public String getSearchHint() {
        return searchHint;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    public void setDoneVehicles(DoneVehicleList doneVehicles) {
        this.doneVehicles = doneVehicles;
    }

    public void setWrongTag(boolean wrongTag) {
        this.wrongTag = wrongTag;
    }

    public List<CheckInRecord> getTagsPending() {
        return tagsPending;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String[] getTagAlerts() {
        return tagAlerts;
    }

    public void setTagAlerts(String[] tagAlerts) {
        this.tagAlerts = tagAlerts;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setScanning(boolean scanning) {
        this.scanning=scanning;
    }

    public int getTagState() {
        return this.tagState;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed=confirmed;
    }

    public List<AssetCodeEntry> getAssetCodes() {
        return assetCodes;
    }

    public void setAssetCodes(List<AssetCodeEntry> assetCodes) {
        // A null argument becomes an empty list, so getAssetCodes never returns null.
        this.assetCodes = (assetCodes != null ? assetCodes : new ArrayList<AssetCodeEntry>());
    }

    /**
     * Returns a new list of fields whose objType contains desc as a substring. When desc is null,
     * every field is returned. flowType is not used.
     */
    public List<Alternative2Field> findAlternativeFields(String flowType, String desc) {

        List<Alternative2Field> fields = new ArrayList<>(alternativeFields.size());

        for (Alternative2Field field : alternativeFields) {
            if (desc != null && !field.objType.contains(desc)) continue;
            fields.add(field);
        }

        return fields;
    }
}
