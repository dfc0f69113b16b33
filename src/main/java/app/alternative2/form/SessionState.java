/*
 * Holds the app's shared session data in one lazily created instance, reached through getInstance.
 * It keeps server and session identifiers, permission flags, the loaded location, vehicle and
 * document lists, form alternatives and their results, NFC tag records, photo queues, and the
 * latest position and acceleration. The constructor starts most lists empty but leaves the loaded
 * data lists, the previous results and the two caches null; the caches are built on first access.
 * Getters return the held objects themselves, so a change one caller makes to a returned list is
 * seen by every other caller.
 */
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

public class SessionState {

    private Location lastLocation;
    /**
     * Set to the current time whenever setLastLocation stores a location, so it records when the
     * fix was saved, not when it was measured.
     */
    private Calendar fixTime;
    private boolean locationInfoActive;
    private boolean copyPrevious;
    private boolean auditor;
    private boolean readOnly;
    private boolean vehicleFlow;
    private boolean canAddUnit;
    private boolean locAppAssignment;
    private boolean canUpdateSent;
    private boolean canAddNewEntries;
    private boolean doNotSpy;
    private int listSearchMatchCount;
    private boolean nfcUsed;

    /**
     * Position components kept as floats and set one at a time through their own setters,
     * separately from lastLocation.
     */
    private float posLat;
    private float posLng;
    private float posAlt;
    /** Acceleration along the device axes, kept current by the accelerometer listener. */
    private float accX;
    private float accY;
    private float accZ;

    /**
     * The reason arrays start null and stay null until their setters run.
     */
    private String[] checkInReasons;
    private String[] documentReasons;
    private String[] floorcheckReasons;

    private String serverUrl;
    private String vehicleNo;

    private String documentOid;
    private String sessionId;
    private String documentId;
    private String scanId;
    private String checkInTitle;

    private String appUrl;

    private String floorcheckTitle;
    private String previousAlternativeId;
    private String searchText;
    private String addUnitTitle;
    private List<Alternative2Field> alternativeFields;
    private List<Alternative2> alternatives;
    private List<Alternative2Result> results;
    private List<AlternativText> altTexts;
    private List<AlternativText> altTextsExtra;
    private List<AlternativText> altTextsLast;
    private List<Alternative2Result> previousResults;

    private List<PicCodeEntry> picCodes;
    private List<AssetCodeEntry> assetCodes;


    private int picsDuration;
    private long fcLocOid;

    private PhotoToUpload currentPhoto;
    private Uri photoUri;
    private CheckInRecord currentTag;
    private CheckInRecord lastTag;
    private Document selectedDocument;
    private Vehicle selectedVehicle;
    /**
     * photosToUpload is reached through getPhotoQueue and setPhotoQueue, and uploadedPhotos
     * through its own pair. photoList has only a getter and keeps the list made in the
     * constructor.
     */
    private List<PhotoToUpload> photosToUpload;
    private List<PhotoToUpload> uploadedPhotos;;
    private List<CheckInRecord> tagList;
    private List<CheckInRecord> tagsRead;
    private List<CheckInRecord> tagsPending;
    /**
     * A Vector, whose methods are synchronized, unlike the ArrayList-based tag lists next to it.
     */
    private Vector<CheckInRecord> tagQueue;
    /**
     * String-keyed maps of CheckInRecord, created empty in the constructor.
     */
    private HashMap<String, CheckInRecord> tagsById;
    private HashMap<String, CheckInRecord> tagsByUid;
    private List<PhotoToUpload> photoList;

    private VehicleList vehiclesNearby;
    private LocationList locations;
    private VehicleList vehicles;
    private VehicleList vehicleFilter;
    private DoneVehicleList doneVehicles;
    /**
     * Caches keyed by long, left null here and created on the first call to getVehiclesCache or
     * getDoneCache.
     */
    private HashMap<Long, VehicleList> vehiclesCache;
    private HashMap<Long, DoneVehicleList> doneCache;
    private DocumentList documents;


    /**
     * Created once with the session and never replaced, as it has no setter.
     */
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
        // Seconds allowed per picture until a login sets the server's value.
        picsDuration = 15;
        vehiclesCache = null;
        doneCache = null;
        // Tag and photo containers start empty, so callers can add to them without null checks.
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
        // Titles start empty rather than null; addUnitTitle, by contrast, stays null until it is
        // set.
        checkInTitle = "";
        floorcheckTitle = "";
        // Starts true. Only setNfcUsed changes it.
        nfcUsed = true;

        // Form data starts as empty lists. The setters for alternatives, fields, pic codes and
        // asset codes also turn null into an empty list, so the find methods always have a list to
        // iterate.
        altTexts = new ArrayList<AlternativText>();
        altTextsExtra = new ArrayList<AlternativText>();
        altTextsLast = new ArrayList<AlternativText>();
        alternatives = new ArrayList<Alternative2>();
        alternativeFields = new ArrayList<Alternative2Field>();
        results = new ArrayList<Alternative2Result>();
        picCodes = new ArrayList<PicCodeEntry>();
        assetCodes = new ArrayList<AssetCodeEntry>();
        previousAlternativeId = null;
        // Stays null until setPreviousResults is called, so callers must handle null here, unlike
        // results.
        previousResults = null;

        lastLocation = null;

        // Built with the session and handed out through getDataStore.
        dataStore = new DataStore();
        searchText = "";
    }

    //singleton instance
    private static SessionState instance = null;

    // singleton getter
    public static SessionState getInstance() {
        // Created on the first call and reused afterwards, so every caller gets the same object
        // for as long as the static field holds it.
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public HashMap<Long, DoneVehicleList> getDoneCache() {
        // Built on first access, so callers receive a map, never null.
        if (doneCache == null) {
            doneCache = new HashMap<>();
        }
        return doneCache;
    }

    /**
     * Only stored here; the count comes from whoever calls the setter.
     */
    public void setListSearchMatchCount(int listSearchMatchCount) {
        this.listSearchMatchCount = listSearchMatchCount;
    }

    public void setVehicleFlow(boolean vehicleFlow) {
        this.vehicleFlow = vehicleFlow;
    }

    public boolean isVehicleFlow() {
        return vehicleFlow;
    }

    public boolean isDoNotSpy() {
        return doNotSpy;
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

    /**
     * Updates all three axes in one call; there are no single-axis setters.
     */
    public void setAcceleration(float accX, float accY, float accZ) {
        this.accX = accX;
        this.accY = accY;
        this.accZ = accZ;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.fixTime = Calendar.getInstance();
        this.lastLocation = lastLocation;
    }

    public String getAddUnitTitle() {
        return addUnitTitle;
    }

    public void setAddUnitTitle(String addUnitTitle) {
        this.addUnitTitle = addUnitTitle;
    }

    public VehicleList getVehiclesNearby() {
        return vehiclesNearby;
    }

    public HashMap<Long, VehicleList> getVehiclesCache() {
        // Same lazy creation as getDoneCache.
        if (vehiclesCache == null) {
            vehiclesCache = new HashMap<>();
        }
        return vehiclesCache;
    }

    public void setDocuments(DocumentList documents) {
        this.documents = documents;
    }

    /**
     * Null until setLocations runs, since the constructor leaves it null.
     */
    public LocationList getLocations() {
        return locations;
    }

    public List<Alternative2Result> getResults() {
        return results;
    }

    public void setResults(List<Alternative2Result> results) {
        this.results = results;
    }


    public Alternative2 findAlternativeById(String id) {
        // Returns the first alternative whose altId equals id, or null if none does; a null id
        // matches nothing, since equals(null) is false.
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
        this.alternatives = (alternatives != null ? alternatives : new ArrayList<Alternative2>());
    }

    public Alternative2 findAlternativeByText(String text) {
        // Same first-match search as findAlternativeById, on exact text; returns null when no text
        // matches.
        Alternative2 result = null;
        for(Alternative2 a : alternatives) {
            if(a.text.equals(text)) {
                result = a;
                break;
            }
        }
        return result;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public List<Alternative2> findAlternativesByType(String flowType, String type) {
        // Collects, in list order, every alternative whose type contains the given string, so one
        // alternative can match several requests. For example, a type of "IN,OUT" matches both
        // "IN" and "OUT", and an empty string matches every alternative.
        List<Alternative2> result = new ArrayList<Alternative2>();
        for(Alternative2 a : alternatives) {
            if (a.type.contains(type)) {
                result.add(a);
            }
        }
        return result;
    }

    public void setAlternativeFields(List<Alternative2Field> alternativeFields) {
        this.alternativeFields = (alternativeFields != null ? alternativeFields : new ArrayList<Alternative2Field>());
    }

    public String getAppUrl() {
        return appUrl;
    }


    public void setLocations(LocationList locations) {
        this.locations = locations;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    /**
     * Returns the list made in the constructor; with no setter, callers add to and remove from
     * this one list.
     */
    public List<PhotoToUpload> getPhotoList() {
        return photoList;
    }

    public int getPicsDuration() {
        return picsDuration;
    }

    public void setPicsDuration(int picsDuration) {
        // Replaces the starting value of 15.
        this.picsDuration = picsDuration;
    }

    public List<PicCodeEntry> getPicCodes() {
        return picCodes;
    }

    public void setPicCodes(List<PicCodeEntry> picCodes) {
        this.picCodes = (picCodes != null ? picCodes : new ArrayList<PicCodeEntry>());
    }

    public String getPreviousAlternativeId() {
        return previousAlternativeId;
    }

    public void setPreviousAlternativeId(String previousAlternativeId) {
        this.previousAlternativeId = previousAlternativeId;
    }

    public boolean isCopyPrevious() {
        return copyPrevious;
    }

    public void setCopyPrevious(boolean copyPrevious) {
        this.copyPrevious = copyPrevious;
    }

    public List<Alternative2Result> getPreviousResults() {
        return previousResults;
    }

    /**
     * Stores the list as given, including null, unlike the setters that swap null for an empty
     * list.
     */
    public void setPreviousResults(List<Alternative2Result> previousResults) {
        this.previousResults = previousResults;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public long getFcLocOid() {
        return fcLocOid;
    }

    public void setFcLocOid(long fcLocOid) {
        this.fcLocOid = fcLocOid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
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

    public void setDocumentOid(String documentOid) {
        this.documentOid = documentOid;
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

    /**
     * Replaces only the reference; lists handed out earlier by getPhotoQueue still point to the
     * old list.
     */
    public void setPhotoQueue(List<PhotoToUpload> photosToUpload) {
        this.photosToUpload = photosToUpload;
    }

    public List<CheckInRecord> getTagsRead() {
        return tagsRead;
    }

    public void setSelectedVehicle(Vehicle selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
    }

    public String[] getCheckInReasons() {
        return checkInReasons;
    }

    public void setLocAppAssignment(boolean locAppAssignment) {
        this.locAppAssignment = locAppAssignment;
    }

    public boolean isAuditor() {
        return auditor;
    }

    public void setNfcUsed(boolean nfcUsed) {
        this.nfcUsed = nfcUsed;
    }

    public boolean canAddNewEntries() {
        return canAddNewEntries;
    }

    public boolean isLocationInfoActive() {
        return locationInfoActive;
    }

    public void setCheckInReasons(String[] checkInReasons) {
        this.checkInReasons = checkInReasons;
    }

    public boolean canAddUnit() {
        return canAddUnit;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setFloorcheckReasons(String[] floorcheckReasons) {
        this.floorcheckReasons = floorcheckReasons;
    }

    public boolean canUpdateSent() {
        return canUpdateSent;
    }

    public boolean isNfcUsed() {
        return nfcUsed;
    }

    public boolean isLocAppAssignment() {
        return locAppAssignment;
    }

    public void setFloorcheckTitle(String floorcheckTitle) {
        this.floorcheckTitle = floorcheckTitle;
    }

    public VehicleList getVehicleFilter() {
        return vehicleFilter;
    }

    public void setAuditor(boolean auditor) {
        this.auditor = auditor;
    }

    /**
     * Null until setDocuments runs.
     */
    public DocumentList getDocuments() {
        return documents;
    }

    public void setLocationInfoActive(boolean locationInfoActive) {
        this.locationInfoActive = locationInfoActive;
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

    public void setCanAddUnit(boolean canAddUnit) {
        this.canAddUnit = canAddUnit;
    }

    public String getCheckInTitle() {
        return checkInTitle;
    }

    public void setCheckInTitle(String checkInTitle) {
        this.checkInTitle = checkInTitle;
    }

    public void setDoneVehicles(DoneVehicleList doneVehicles) {
        this.doneVehicles = doneVehicles;
    }

    public void setCanUpdateSent(boolean canUpdateSent) {
        this.canUpdateSent = canUpdateSent;
    }

    public List<CheckInRecord> getTagsPending() {
        return tagsPending;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String[] getDocumentReasons() {
        return documentReasons;
    }

    public void setDocumentReasons(String[] documentReasons) {
        this.documentReasons = documentReasons;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDoNotSpy(boolean doNotSpy) {
        this.doNotSpy=doNotSpy;
    }

    public int getListSearchMatchCount() {
        return this.listSearchMatchCount;
    }

    public void setCanAddNewEntries(boolean canAddNewEntries) {
        this.canAddNewEntries=canAddNewEntries;
    }

    public List<AssetCodeEntry> getAssetCodes() {
        return assetCodes;
    }

    public void setAssetCodes(List<AssetCodeEntry> assetCodes) {
        this.assetCodes = (assetCodes != null ? assetCodes : new ArrayList<AssetCodeEntry>());
    }

    public List<Alternative2Field> findAlternativeFields(String flowType, String desc) {

        // Sized to the full field count, the most the result can hold.
        List<Alternative2Field> fields = new ArrayList<>(alternativeFields.size());

        for (Alternative2Field field : alternativeFields) {
            // A null desc keeps every field. Otherwise a field stays only if its objType contains
            // desc, so an empty desc also keeps every field; for example, desc "car" keeps objType
            // "car,van" and drops "van".
            if (desc != null && !field.objType.contains(desc)) continue;
            fields.add(field);
        }

        // A new list on each call, so changing it leaves alternativeFields untouched.
        return fields;
    }
}
