package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaria.sepiav3.dbModel.Alternative2Result;
import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.dbModel.Image;
import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.Alternative2ResultDao;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;
import com.dravaria.sepiav3.model.Alternative2;
import com.dravaria.sepiav3.model.AssetCodeEntry;
import com.dravaria.sepiav3.model.DoneVehicle;
import com.dravaria.sepiav3.model.DoneVehicleAlternative2Result;
import com.dravaria.sepiav3.model.PhotoToUpload;
import com.dravaria.sepiav3.model.PicCodeEntry;
import com.dravaria.sepiav3.model.Vehicle;
import com.dravaria.sepiav3.synchronization.SynchronizationService;

import app.sepia.camera.DialogResultListener;
import app.sepia.camera.InfoDialogFragment;

import nfc.CheckInRecord;

import logging.Logger;

import org.greenrobot.greendao.query.QueryBuilder;

import org.greenrobot.greendao.database.Database;

import app.alternative2.form.NfcUtils;
import app.alternative2.form.SepiaUploader;
import app.alternative2.form.SessionState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ReadSepiaActivity extends Activity implements DialogResultListener {

	private final String TAG = "ReadSepiaActivity";

	private CheckInRecord pendingReport;
	private CheckInRecord lastReport;

	private final String fcDialogTag = "FC_DIALOG";
	private final String takePhotoDialogTag = "TAKE_PHOTO_DIALOG";
	private final String alternativeDialogTag = "ALTERNATIVE_TEXT_DIALOG";

	private AlertDialog.Builder alertDialogBuilder;

	private NfcAdapter nfcAdapter;

	private PendingIntent nfcPendingIntent;
	private IntentFilter[] nfcIntentFilters;
	private String[][] nfcTechLists;

	private final Timer timer;
	private final int requestCodeLegacy = 100;
	private final int requestCodeConfirm = 150;
	private final int requestCodeCamera = 200;
	private final int requestCodeAlternative = 300;
	private final int requestCodeComments = 350;

	private Uri photoUri;
	private Resources resources;
	private TextView vehicleNameView;
	private TextView fgnrView;
	private TextView boxIdView;
	private TextView infoTextView;
	private Button takePictureButton;
	private String uid;
	private DaoSession daoSession;
	private FloorcheckVehicleDao floorcheckVehicleDao;
	private ImageDao imageDao;

	private Alternative2ResultDao alternative2ResultDao;
	private SessionState session;

	private String oid;
	private long startTimestamp;
	private long fullTimeMillis;
	private int maxPhotoCount;
	private String remainingPicReq;
	private String originalPicReq;

	private boolean spyPicsEnabled;
	private int spyRetryCount;

	public ReadSepiaActivity() {

		timer = new Timer();
		spyPicsEnabled = true;
	}

	/**
	 * Each confirmed required photo is counted down here. The camera reopens for the next one
	 * until num_pic reaches 0, and then the time limit decides between rollback and saving.
	 */
	private void onPhotoTaken(PhotoToUpload photo) {

		photo.setUid(this.uid);
		photo.setOid(this.oid);
		Logger.debug("Extra foto", "uid: " + this.uid);
		Logger.debug("Extra foto", "oid: " + this.oid);

		if (SessionState.getInstance().getLastLocation() != null) {
			photo.setGps_lat("" + SessionState.getInstance().getLastLocation().getLatitude());
			photo.setGps_lon("" + SessionState.getInstance().getLastLocation().getLongitude());
			photo.setAccuracy("" + SessionState.getInstance().getLastLocation().getAccuracy());
		}

		SessionState.getInstance().getPhotoList().add(photo);

		SessionState.getInstance().getSelectedVehicle().num_pic--;

		if (SessionState.getInstance().getSelectedVehicle().num_pic > 0) {
			spyRetryCount = 0;
			startCamera(this.oid, SessionState.getInstance().getSelectedVehicle().num_pic);
		} else {
			long currentTimestamp = System.currentTimeMillis();
			long elapsedTimeMillis = currentTimestamp - startTimestamp;
			Logger.debug("Timestamp last Photo", (elapsedTimeMillis / 1000) + " max: " + (fullTimeMillis / 1000));

			// The time limit only applies when the pictures' duration is positive. fullTimeMillis is
			// that duration times 1000, so a duration of 30 allows 30 000 ms between the first
			// confirmed photo and the last one.
			if (SessionState.getInstance().getPicsDuration() > 0 && elapsedTimeMillis > fullTimeMillis) {

				// On timeout the picture requirement is rewound so the whole sequence starts over.
				// The queued spy pictures are deleted from disk below and leave the queue.
				remainingPicReq = originalPicReq;

				// This rolls back every photo taken for this vehicle until num_pic is back at
				// maxPhotoCount. The loop only ends by removing entries from the photo list, so it
				// relies on the list holding at least as many photos as were counted down.
				while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
					if (SessionState.getInstance().getPhotoList().size() >= 1) {
						SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
						SessionState.getInstance().getSelectedVehicle().num_pic++;
					}
				}

				for (PhotoToUpload p : SessionState.getInstance().getPhotoQueue()) {
					File f = new File(p.getFile());
					Logger.debug("delete", "delete: " + p.getFile());
					f.delete();
				}
				SessionState.getInstance().getPhotoQueue().clear();

				Logger.debug("Noch soviel zu machen: ", (SessionState.getInstance().getSelectedVehicle().num_pic) + "");
				Logger.debug("Foto liste ist: ", (SessionState.getInstance().getPhotoList().size()) + "");

				showErrorDialog(getString(R.string.controller_vehicles_photo_timelimit_title), getString(R.string.general_error));

			} else {
				Logger.debug("readsepia", "took " + SessionState.getInstance().getPhotoList().size() + " manual pictures");
				Logger.debug("readsepia", "took " + SessionState.getInstance().getPhotoQueue().size() + " spy pictures");
				// Spy pictures are merged into the manual photo list only on success, so
				// saveAndSync stores both. The queue is then replaced so they are not added twice.
				SessionState.getInstance().getPhotoList().addAll(SessionState.getInstance().getPhotoQueue());
				SessionState.getInstance().setPhotoQueue(new ArrayList<PhotoToUpload>());
				Logger.debug("readsepia", "took " + SessionState.getInstance().getPhotoList().size() + " total pictures");
				proceedAfterPhotos();
			}
		}

	}

	/**
	 * Temp files of uploaded photos are always deleted. Queued spy pictures are deleted only when
	 * deleteSpyPics is true.
	 */
	private void deleteTempFiles(boolean deleteSpyPics) {

		if (SessionState.getInstance().getUploadedPhotos() != null) {
			for (PhotoToUpload p : SessionState.getInstance().getUploadedPhotos()) {
				File f = new File(p.getFile());
				Logger.debug("delete", "delete: " + p.getFile());
				if (f.exists())
					f.delete();
			}
		}

		if (deleteSpyPics && SessionState.getInstance().getPhotoQueue() != null) {
			for (PhotoToUpload p : SessionState.getInstance().getPhotoQueue()) {
				File f = new File(p.getFile());
				Logger.debug("delete", "delete: " + p);
				if (f.exists())
					f.delete();
			}
		}
	}

	private void proceedAfterPhotos() {
		// "O" is used in the vehicle flow and "D" in the document flow. It picks which alternative list
		// applies.
		String flag = (SessionState.getInstance().isVehicleFlow()) ? "O" : "D";
		if (SessionState.getInstance().findAlternativeFields(flag, SessionState.getInstance()
				.getSelectedVehicle().obj_type).size() > 0) {
			// jump to comments activity
			startActivityForResult(new Intent(ReadSepiaActivity.this, AuditorCommentsActivity.class), this.requestCodeComments);
		} else {
			saveAndSync();
		}
	}

	private void populateViews() {
		session = SessionState.getInstance();
		oid = session.getScanId();

		vehicleNameView = (TextView) findViewById(R.id.floorcheck_VehicleName);
		fgnrView = (TextView) findViewById(R.id.floorcheck_Fgnr);
		boxIdView = (TextView) findViewById(R.id.floorcheck_BoxId);

		if (session.getSelectedVehicle() != null && session.getSelectedVehicle().desc != null) {
			vehicleNameView.setText(session.getSelectedVehicle().desc);
		}

		if (session.getSelectedVehicle().fgnr != null && !session.getSelectedVehicle().fgnr.equals("")) {
			fgnrView.setText(session.getSelectedVehicle().fgnr);
		} else {
			TextView v_title1 = (TextView) findViewById(R.id.floorcheck_FgnrLable);
			TextView v_title2 = (TextView) findViewById(R.id.floorcheck_Fgnr_seperator);
			v_title1.setText("");
			v_title2.setText("");
			fgnrView.setText("");
		}

		boxIdView.setText(session.getSelectedVehicle().box_id);

		Logger.debug("Temp Vehicle status", "" + session.getSelectedVehicle().status);
		Logger.debug("Fotos beim FC: ", "" + session.getSelectedVehicle().num_pic);
		Logger.debug("FotoText beim FC: ", "" + session.getSelectedVehicle().pic_txt);
		Logger.debug("isNFC", SessionState.getInstance().isNfcUsed() + "");

		takePictureButton = (Button) findViewById(R.id.read_sepia_take_picture);
		infoTextView = (TextView) findViewById(R.id.read_sepia_info_text);

		Button b_notHere = (Button) findViewById(R.id.floorcheck_button_nothere);
		String type = session.getSelectedVehicle().obj_type;

		for (AssetCodeEntry entry : session.getAssetCodes()) {

			if (entry.code.equals(type)) {

				if (SessionState.getInstance().getSelectedVehicle().pic_req == null) // nur wenn kein pic_req hatte
				{
					if (entry.picReq != null && !entry.picReq.equals("")) // nur wenn anweisung gesetzt war
					{
						// num_pic comes from the length of the asset code's picture requirement,
						// one picture per character. For example, "VMC" needs 3. It is only
						// applied when the vehicle has no pic_req of its own.
						SessionState.getInstance().getSelectedVehicle().num_pic = entry.picReq.length();
						SessionState.getInstance().getSelectedVehicle().pic_req = entry.picReq;
					}
				}

				if (entry.ok != null && !entry.ok.equals("")) takePictureButton.setText(entry.ok);
				if (entry.nok != null && !entry.nok.equals("")) b_notHere.setText(entry.nok);

				TextView v_title1 = (TextView) findViewById(R.id.floorcheck_FgnrLable);
				TextView v_title2 = (TextView) findViewById(R.id.floorcheck_Fgnr_seperator);

				if (entry.vinTitleLable != null) {

					v_title2.setText("");
					v_title1.setText(entry.vinTitleLable);
				}

				if (entry.noSpyPics) spyPicsEnabled = false;

				break;
			}
		}

		// Spy pictures are turned off when the session is ready or scanning, whatever the asset
		// code says.
		if(SessionState.getInstance().isAuditor() || SessionState.getInstance().isDoNotSpy()){
			spyPicsEnabled = false;
			Logger.debug("SPYPICS", "No spy pics");
		} else {
			Logger.debug("SPYPICS", "Do take spy pics");
		}
		
		Logger.debug("Fotos beim FC: ", "" + session.getSelectedVehicle().num_pic);
		Logger.debug("FotoText beim FC: ", "" + session.getSelectedVehicle().pic_txt);

		String flag = (SessionState.getInstance().isVehicleFlow()) ? "O" : "D";

		if (SessionState.getInstance().findAlternativesByType(flag, type).size() == 0) {
			b_notHere.setVisibility(View.INVISIBLE);
		}
		Logger.debug("isNFC", "is invisible");

		if (session.getSelectedVehicle().num_pic == 0) {
			infoTextView.setText("");
		} else {
			infoTextView.setText(resources.getString(R.string.controller_vehicles_pictures_info, session.getSelectedVehicle().num_pic));
		}

		takePictureButton.setVisibility(View.VISIBLE);
		takePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckInRecord tag = new CheckInRecord();
				tag.setBoxId("0000");
				tag.setOid(oid);

				if (SessionState.getInstance().getLastLocation() == null) {
					try {
						tag.setLocation(SessionState.getInstance().getLastLocation());
					} catch (SecurityException e) {
					}
				} else {
					tag.setLocation(SessionState.getInstance().getLastLocation());
				}

				uid = "0000";
				SessionState.getInstance().setCurrentTag(tag);

				startTimestamp = 0;

				takePhotoOrComment(tag);
			}
		});

		// The time limit and the rollback target are fixed here, after any asset code has set
		// num_pic.
		fullTimeMillis = session.getPicsDuration() * 1000;
		maxPhotoCount = session.getSelectedVehicle().num_pic;
	}

	private void sendAlternativeResult(String alternativeText, String alternativeId, List<Alternative2Result> result) {
		CheckInRecord record = new CheckInRecord();
		record.setBoxId(session.getSelectedVehicle().box_id);
		record.setAlternativeId(alternativeId);
		record.setAlternativeText(alternativeText);
		record.setOid(SessionState.getInstance().getSelectedVehicle().oid);
		sendReport(record, true);
	}

	private void sendAlternative(String alternativeText, String alternativeId) {
		// Remembered so that "copy previous" can offer this alternative for the next vehicle.
		SessionState.getInstance().setPreviousAlternativeId(alternativeId);
		CheckInRecord record = new CheckInRecord();
		record.setBoxId("0000");
		this.uid = "0000";
		record.setAlternativeId(alternativeId);
		record.setAlternativeText(alternativeText);
		record.setOid(SessionState.getInstance().getSelectedVehicle().oid);

		if (SessionState.getInstance().getLastLocation() == null) {
			try {
				record.setLocation(SessionState.getInstance().getLastLocation());
			} catch (SecurityException e) {
			}
		} else {
			record.setLocation(SessionState.getInstance().getLastLocation());
		}
		sendReport(record, true);
	}

	/**
	 * With no pictures required, this goes straight to comments or saving.
	 */
	private void takePhotoOrComment(CheckInRecord record) {

		if (session.getSelectedVehicle().num_pic > 0) {
			Logger.debug("ReadSepia", "photo aufnehmen");
			pendingReport = record;
			onDialogResult(null, takePhotoDialogTag);
		} else {
			Logger.debug("ReadSepia", "no pictures required. going directly to comments.");
			proceedAfterPhotos();
		}

	}

	private void sendReport(CheckInRecord record, boolean isAlternative) {

		String s = isAlternative ? getString(R.string.readbox_dialog_vehicle_sent_with_reason, record.getReasonText())
				: getString(R.string.readbox_dialog_box_data_sent);

		lastReport = record;
		SessionState.getInstance().setCurrentTag(record);
		DialogFragment dialog = InfoDialogFragment.newInstance(s, "INFO", fcDialogTag, InfoDialogFragment.STYLE_IMAGE_OK);
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), fcDialogTag);

		// After 5000 ms the timer saves and closes the screen. If the user confirms the dialog
		// sooner, onDialogResult saves and cancels the timer instead.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				saveAndSync();
				dialog.dismiss();
				timer.cancel();
				finish();
			}
		}, 5000);
	}

	private void saveAndSync() {

		/* -----------------------------------------------------------------------------------------
		 * 
		 * [LOCAL] Save vehicle and other data to local database
		 * 
		 * -----------------------------------------------------------------------------------------
		 * 
		 */
		Logger.debug("ReadSepia", "sendOnlineOfflineData");

		// All inserts below run in one transaction. The commit call at the end is only reached
		// when no exception occurs, and the finally block always closes the transaction.
		Database database = daoSession.getDatabase();
		boolean saved = false;
		try {
			database.beginTransaction();

			CheckInRecord tag = SessionState.getInstance().getCurrentTag();
			Vehicle v = SessionState.getInstance().getSelectedVehicle();
			// Status 1 marks the vehicle as waiting to sync.
			v.status = 1; // set waiting to sync status

			String oid = v.oid;
			Logger.debug("Saving", "oid: " + oid);

			AuditObjectStatus status = AuditObjectStatus.READYTOSYNC;

			Date checkinTime = new Date();

			double latitude = 0, longitude = 0, accuracy = 0;
			if (tag.getLocation() != null) {
				latitude = tag.getLocation().getLatitude();
				longitude = tag.getLocation().getLongitude();
				accuracy = tag.getLocation().getAccuracy();
			}

			String boxId = tag.getBoxId();
			String fgnr = v.fgnr;
			String description = v.desc;
			String eic = v.checked_in;
			String obj_type = v.obj_type;
			String nokResult = "";

			if (tag.getNokResult() != null) nokResult = tag.getNokResult();

			// A vehicle that is not already a DoneVehicle is copied into a new one and added to
			// the done list. Its nok result and alternative results are replaced on every save.
			if (SessionState.getInstance().getDoneVehicles() != null) {
				DoneVehicle vehicle;
				if (v instanceof DoneVehicle)
					vehicle = (DoneVehicle) v;
				else {
					vehicle = new DoneVehicle();
					vehicle.oid = v.oid;
					vehicle.fgnr = v.fgnr;
					vehicle.desc = v.desc;
					vehicle.obj_type = v.obj_type;
					vehicle.status = v.status;
					SessionState.getInstance().getDoneVehicles().vehicles.add(vehicle);
				}
				vehicle.nokResult = tag.getNokResult();

				vehicle.adfList = new ArrayList<>();
				if (SessionState.getInstance().getResults() != null && SessionState.getInstance().getResults().size() > 0) {
					for (Alternative2Result results : SessionState.getInstance().getResults()) {
						DoneVehicleAlternative2Result dv = new DoneVehicleAlternative2Result();
						dv.setOid(results.getOid());
						dv.setAdfD(results.getAdfD());
						dv.setAdfN(results.getAdfN());
						dv.setAdfS(results.getAdfS());
						dv.setAdfT(results.getAdfT());
						vehicle.adfList.add(dv);
					}
				}
			}

			QueryBuilder<Server2> serverQuery = daoSession.getServer2Dao().queryBuilder();
			serverQuery.where(Server2Dao.Properties.Selected.eq(true));
			List<Server2> servers = serverQuery.list();
			// This expects at least one server row marked selected. With none, get(0) throws, the
			// catch only logs it, and nothing is saved.
			Long serverId = servers.get(0).getServerId();

			Long lastUpdate = SessionState.getInstance().getFcLocOid();

			String status_flag = (SessionState.getInstance().isVehicleFlow()) ? "O" : "D";

			// save floorcheck vehicle
			FloorcheckVehicle vehicle = new FloorcheckVehicle(null, status, // status
					serverId, // server_id
					fgnr, // fgnr
					description, // description
					eic, // eic
					obj_type, // obj_type
					checkinTime, // checkedInAt
					oid, // ObjectId
					boxId, // boxId
					lastUpdate,// Last Update
					latitude, // lat
					longitude, // lon
					accuracy, // acc
					nokResult, // nokResult
					"", // manualText
					"", // fc_loc_code
					"", // fc_loc_oid,
					status_flag // list_type
			);
			floorcheckVehicleDao.insert(vehicle);
			Long vehicleId = vehicle.getFloorcheckVehicleId();
			Logger.debug("FloorcheckVehicle", "created with ID: " + vehicleId + ", location_id: " + vehicle.getFc_loc_oid());

			// save vehicle alternative2 results
			if (SessionState.getInstance().getResults() != null && SessionState.getInstance().getResults().size() > 0) {

				if (vehicle.getResults().size() > 0) vehicle.getResults().clear();

				for (Alternative2Result results : SessionState.getInstance().getResults()) {
					// Clearing the id makes each insert create a new row tied to this vehicle
					// instead of reusing an earlier key.
					results.setAlternativeResultId(null);
					results.setFloorcheckVehicleId(vehicleId);
					alternative2ResultDao.insert(results);
					vehicle.getResults().add(results);
					floorcheckVehicleDao.update(vehicle);
				}
			}

			// save images
			if (SessionState.getInstance().getPhotoList() != null && SessionState.getInstance().getPhotoList().size() > 0) {

				Logger.debug("FloorcheckVehicle", "processing " + SessionState.getInstance().getPhotoList().size() + " images");
				for (PhotoToUpload mImage : SessionState.getInstance().getPhotoList()) {
					String path = mImage.getFile();
					String pic_code = mImage.getPic_code();

					Date selectedAtTime = mImage.getTakenAt();
					double acX = mImage.getAcX();
					double acY = mImage.getAcY();
					double acZ = mImage.getAcZ();
					double lat = 0.0;
					double lon = 0.0;
					double acc = 0.0;

					try {
						// Each photo's GPS strings are parsed here. On a missing or malformed
						// value, lat and lon fall back to 0. acc keeps whatever was parsed before
						// the failure.
						lat = Double.parseDouble(mImage.getGps_lat());
						lon = Double.parseDouble(mImage.getGps_lon());
						acc = Double.parseDouble(mImage.getAccuracy());
					} catch (Exception e) {
						lat = 0;
						lon = 0;
					}

					// The three zeros fill the image's first location slots. The parsed values go
					// into the trailing lat, lon and acc arguments.
					Image image = new Image(null, // id
							vehicleId, // vehicle id
							path, // path on device
							status, // status
							pic_code, // picture type
							selectedAtTime, // date
							0, // latitude
							0, // longitude
							0, // acc
							acX, acY, acZ, lat, lon, acc);
					imageDao.insert(image);
				}
			}

			database.setTransactionSuccessful();
			saved = true;

			Logger.info("database", "[SYNC] Successfully created vehicle with (id: " + vehicle.getFloorcheckVehicleId()
					+ ", oid: " + vehicle.getObjectId() + ") and " + vehicle.getImages().size() + " images.");

			if (vehicle.getImages().size() > 0) for (Image image : vehicle.getImages())
				Logger.info("database",
						"[SYNC] Image (id: " + image.getImageId() + ", vehicle oid: " + vehicle.getObjectId() + "): " + image.getPath());

		} catch (Exception e) {
			Logger.debug("database", "Exception while saving to database: " + e.getMessage());
		} finally {
			database.endTransaction();
			// Results and the photo list are cleared once saved; a failed save keeps them, and the
			// screen stays open with the error.
			if (saved) {
				if (SessionState.getInstance().getResults() != null) SessionState.getInstance().getResults().clear();
				SessionState.getInstance().getPhotoList().clear();
			}
		}
		if (!saved) {
			showErrorDialog(getString(R.string.general_processing_error), getString(R.string.general_error));
			return;
		}

		/* -----------------------------------------------------------------------------------------
		 * 
		 * [SYNCHRONIZATION] Start synchronization service
		 * 
		 * -----------------------------------------------------------------------------------------
		 * 
		 */
		SynchronizationService.increaseSynchronizationCounter();
		startService(new Intent(ReadSepiaActivity.this, SynchronizationService.class));
		Logger.info("database", "[SYNC] Started synchronization for vehicle: " + SessionState.getInstance().getSelectedVehicle().oid);
		// The synchronization service is started and the activity finishes after a save.
		finish();
	}

	private void showErrorDialog(String text, String title) {
		NfcUtils.showMessageWithTitle(text, this, title);
	}

	// Starts the camera for the next required picture of the given object.
	private void startCamera(String uid, int count) {

		String oid = "";
		if (uid != null) oid = uid.replace(" ", "");

		Logger.debug("im takePic", "uid:" + this.uid + " count:" + count);
		// The file name combines the oid without spaces, the remaining count and a random number
		// from 0 to 10000 padded to five digits, for example "FCcar-AB12_3_00421.jpg". Different
		// oids or counts never share a name, but two shots with the same count can.
		photoUri = Uri.fromFile(new File(getFilesDir(), "/FCcar-" + oid + "_" + count + "_" + String.format("%05d", new Random()
				.nextInt(10001)) + ".jpg"));

		Intent intent = new Intent(ReadSepiaActivity.this, SepiaCameraActivity.class);
		intent.putExtra("PIC_PATH", photoUri.getPath());
		// The camera gets a 5 for spy pictures when they are enabled, and -1 to turn them off.
		intent.putExtra("DELAY_SPY_PIC", (spyPicsEnabled ? 5 : -1));
		Logger.debug("ReadSepiaPhoto", "pic_req: " + remainingPicReq);

		// With no pictures left to take, the camera starts without a text, design or photo type.
		if(SessionState.getInstance().getSelectedVehicle().num_pic > 0){

			// look for a server picture code that the remaining requirement starts with
			PicCodeEntry suggestedCode = null;
			for (PicCodeEntry p : SessionState.getInstance().getPicCodes()) {
				// Only the first character of the requirement is consumed, even when a matching
				// picCode is longer than one character.
				if(remainingPicReq.startsWith(p.picCode)){
					suggestedCode = p;
					this.remainingPicReq = remainingPicReq.substring(1);
					break;
				}
			}

			if (suggestedCode != null) { // take settings from server
				Logger.debug("ReadSepiaPhoto", "Using Server configuration for Picture Texts");
				intent.putExtra("CAMERA_PICTURE_TEXT", suggestedCode.picLabel);
				intent.putExtra("CAMERA_PHOTO_TYPE", suggestedCode.picCode);

				if (suggestedCode.picMode.equals("SMALL")) {
					intent.putExtra("CAMERA_DESIGN", 1);
				} else {
					intent.putExtra("CAMERA_DESIGN", 2);
				}
			} else { // fallback for old config
				String text = SessionState.getInstance().getSelectedVehicle().pic_txt;
				boolean noText = (text == null || text.isEmpty());
				String type = null;

				if (!noText) {
					intent.putExtra("CAMERA_PICTURE_TEXT", text);
				} else {
					intent.putExtra("CAMERA_PICTURE_TEXT", "");
				}

				// send to corresponding camera view
				if (remainingPicReq.startsWith("M")) {
					intent.putExtra("CAMERA_DESIGN", 3);
					type = "M";
					intent.putExtra("CAMERA_PHOTO_TYPE", type);
					this.remainingPicReq = remainingPicReq.substring(1);
				} else if (remainingPicReq.startsWith("V")) {
					intent.putExtra("CAMERA_DESIGN", 1);
					type = "V";
					intent.putExtra("CAMERA_PHOTO_TYPE", type);
					this.remainingPicReq = remainingPicReq.substring(1);
					Logger.debug("ReadSepiaPhoto", "pic_req after rep: " + remainingPicReq);
				} else if (remainingPicReq.startsWith("C")) {
					intent.putExtra("CAMERA_DESIGN", 2);
					type = "C";
					intent.putExtra("CAMERA_PHOTO_TYPE", type);
					this.remainingPicReq = remainingPicReq.substring(1);
				} else {
					// An empty requirement or an unknown leading letter leaves remainingPicReq
					// unchanged and tags the photo "NA".
					intent.putExtra("CAMERA_DESIGN", 2);
					intent.putExtra("CAMERA_PHOTO_TYPE", "NA");
				}
			}
		}

		Logger.debug("READSEPIA", "READY TO START CAMERA");
		ReadSepiaActivity.this.startActivityForResult(intent, requestCodeCamera);
	}

	@Override
	public void onDialogResult(String result, String tag) {

		if (tag.equals("CHECK_GPS_DIALOG") && result.equals("OK"))
			SessionState.getInstance().getDataStore().openGpsSettings(this);

		if (tag.equals(fcDialogTag)) {
			// A save only happens from the dialog when a report was sent. lastReport is set only
			// in sendReport.
			if (lastReport != null) saveAndSync();
			timer.cancel();
			finish();
		}

		if (tag.equals(takePhotoDialogTag)) {
			Logger.debug("ReadSepia", "start takePicture");
			Logger.debug("UID", pendingReport.getBoxId());
			if (SessionState.getInstance().getDataStore().checkPreconditions(this)) {
				spyRetryCount = 0;
				startCamera(this.oid, SessionState.getInstance().getSelectedVehicle().num_pic);
			}
		}

		if (tag.equals(alternativeDialogTag)) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.debug("Activity Result", "Req code: " + requestCode);

		switch (requestCode) {
			case requestCodeComments: // Managing the auditor comments
			{
				if (resultCode == RESULT_OK) {
					Logger.debug("AuditorComments", "Comments ok");
					saveAndSync();
				} else {
					Logger.debug("AuditorComments", "Comments canceled");
					// drop the spy pictures ("S") merged in after the manual photos, then the photos taken so far
					Iterator<PhotoToUpload> merged = SessionState.getInstance().getPhotoList().iterator();
					while (merged.hasNext()) {
						PhotoToUpload p = merged.next();
						if ("S".equals(p.getPic_code())) {
							new File(p.getFile()).delete();
							merged.remove();
						}
					}
					while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
						if (SessionState.getInstance().getPhotoList().size() >= 1) {
							SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
							SessionState.getInstance().getSelectedVehicle().num_pic++;
						}
					}
					this.remainingPicReq = originalPicReq;
					this.deleteTempFiles(true);
				}
			}
				break;
			case requestCodeLegacy: { // Taking picture Legacy

				Logger.debug("Camera", "im take picture");
				Logger.debug("Camera Activity Result", resultCode + "");
				if (resultCode == RESULT_OK) {
					Uri uri;
					try {
						uri = this.photoUri;

						SepiaUploader takePictureActivity = new SepiaUploader(this);
						PhotoToUpload mImage = new PhotoToUpload();
						mImage.setFile(takePictureActivity.compressImage(uri));
						this.onPhotoTaken(mImage);

					} catch (Exception e) {
						Toast.makeText(ReadSepiaActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
						Logger.error("Camera", e.toString(), e);
					}
				} else {
					showErrorDialog(getString(R.string.add_photo_dialog_photo_error), getString(R.string.general_error));

					// drop the photos taken so far
					while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
						if (SessionState.getInstance().getPhotoList().size() >= 1) {
							SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
							SessionState.getInstance().getSelectedVehicle().num_pic++;
						}
					}
				}

				break;
			}
			case requestCodeCamera: {

				Logger.debug("Camera Activity Result", "im take picture mit OID: " + oid);
				Logger.debug("Camera Activity Result", resultCode + "");
				if (resultCode == RESULT_OK) {

					Logger.debug("readsepia", "about to confirm picture with code " + data.getExtras().getString("pic_code"));

					Intent confirm = new Intent(ReadSepiaActivity.this, SepiaConfirmationActivity.class);
					confirm.putExtra("CAMERA_PHOTO_PATH", data.getExtras().getString("CAMERA_PHOTO_PATH"));
					confirm.putExtra("pic_code", data.getExtras().getString("pic_code"));
					confirm.putExtra("COUNT_SPY", data.getExtras().getInt("COUNT_SPY"));
					confirm.putExtra("acX", data.getExtras().getFloat("acX"));
					confirm.putExtra("acY", data.getExtras().getFloat("acY"));
					confirm.putExtra("acZ", data.getExtras().getFloat("acZ"));

					ReadSepiaActivity.this.startActivityForResult(confirm, requestCodeConfirm);

				} else if (resultCode == RESULT_CANCELED) {
					showErrorDialog(getString(R.string.readbox_dialog_photo_cancelled), getString(R.string.general_error));

					// drop the photos taken so far
					while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
						if (SessionState.getInstance().getPhotoList().size() >= 1) {
							SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
							SessionState.getInstance().getSelectedVehicle().num_pic++;
						}
					}
					this.remainingPicReq = originalPicReq;
					this.deleteTempFiles(true);
				} else {
					showErrorDialog(getString(R.string.add_photo_dialog_photo_error), getString(R.string.general_error));

					// drop the photos taken so far
					while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
						if (SessionState.getInstance().getPhotoList().size() >= 1) {
							SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
							SessionState.getInstance().getSelectedVehicle().num_pic++;
						}
					}
					this.remainingPicReq = originalPicReq;
					this.deleteTempFiles(true);
				}
				break;
			}
			case requestCodeConfirm: {

				Logger.debug("Confirmation Result", "im confirming picture mit OID: " + oid);
				Logger.debug("Confirmation Result", resultCode + "");
				String oid = this.oid;
				if (resultCode == RESULT_OK) {
					Uri uri;
					try {
						/* start timer with first photo */
						if (startTimestamp == 0) {
							Logger.debug("readsepia", "reset starting clock");
							startTimestamp = System.currentTimeMillis();
						}

						uri = this.photoUri;

						SepiaUploader takePictureActivity = new SepiaUploader(this);
						PhotoToUpload mImage = new PhotoToUpload();
						mImage.setFile(takePictureActivity.compressImage(uri));
						mImage.setAcX(data.getExtras().getFloat("acX"));
						mImage.setAcY(data.getExtras().getFloat("acY"));
						mImage.setAcZ(data.getExtras().getFloat("acZ"));
						mImage.setPic_code(data.getExtras().getString("pic_code"));

						Logger.debug("readsepia",
								"about to save spy pics for " + data.getExtras().getString("pic_code") + " from try #" + (spyRetryCount + 1));

						// Spy pictures are kept for up to two tries of a "V" picture and only the
						// first try of any other code. Later retries do not add to the photo
						// queue.
						if (data.getExtras().getString("pic_code").equals("V") && spyRetryCount < 2
								|| !data.getExtras().getString("pic_code").equals("V") && spyRetryCount < 1) {
							// Spy pictures from the camera session are tagged "S" and their oid
							// gets an "s" prefix. This keeps them apart from the required photo in
							// the queue.
							for (PhotoToUpload p : SessionState.getInstance().getUploadedPhotos()) {
								Logger.debug("readsepia", "saving spypic ");
								p.setOid("s" + oid);
								p.setUid(this.uid);
								p.setPic_code("S");
								SessionState.getInstance().getPhotoQueue().add(p);
							}
						}

						// Return here so the fall-through below does not reset remainingPicReq or
						// delete temp files after a successful photo.
						this.onPhotoTaken(mImage);
						return;

					} catch (Exception e) {
						Toast.makeText(ReadSepiaActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
						Logger.error("Camera", e.toString(), e);

						// drop the photos taken so far
						while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
							if (SessionState.getInstance().getPhotoList().size() >= 1) {
								SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
								SessionState.getInstance().getSelectedVehicle().num_pic++;
							}
						}
					}
					this.remainingPicReq = originalPicReq;
				} else if (resultCode == RESULT_CANCELED) {

					try {
						File del = new File(this.photoUri.getPath());
						del.delete();
					} catch (Exception e) {
						Logger.debug("readsepia", "discarded picture. Exception when deleting: " + e.getMessage());
					}


					// A cancel without extras is treated as an abort. A cancel with extras is
					// treated as a retake of the same picture type.
					if (data == null || data.getExtras() == null) {
						showErrorDialog(getString(R.string.readbox_dialog_photo_cancelled), getString(R.string.general_error));

						// drop the photos taken so far
						while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
							if (SessionState.getInstance().getPhotoList().size() >= 1) {
								SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
								SessionState.getInstance().getSelectedVehicle().num_pic++;
							}
						}
					} else {

						Logger.debug("readsepia",
								"about to save spy pics for " + data.getExtras().getString("pic_code") + " from try #" + (spyRetryCount + 1));

						if (data.getExtras().getString("pic_code").equals("V") && spyRetryCount < 2
								|| !data.getExtras().getString("pic_code").equals("V") && spyRetryCount < 1) {
							try {
								for (PhotoToUpload p : SessionState.getInstance().getUploadedPhotos()) {
									Logger.debug("readsepia", "saving spypic ");
									p.setOid("s" + oid);
									p.setUid(this.uid);
									p.setPic_code("S");
									SessionState.getInstance().getPhotoQueue().add(p);
								}
							} catch (Exception e) {
								Toast.makeText(ReadSepiaActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
								Logger.error("Camera", e.toString(), e);

								// drop the photos taken so far
								while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
									if (SessionState.getInstance().getPhotoList().size() >= 1) {
										SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
										SessionState.getInstance().getSelectedVehicle().num_pic++;
									}
								}
								this.remainingPicReq = originalPicReq;
								this.deleteTempFiles(true);
								// This break leaves the switch before remainingPicReq is rewound
								// for a retry.
								break;
							}
						} else {
							// When no spy pictures are kept for this retry, only the camera's
							// uploaded temp files are removed. Earlier queued spy pictures stay.
							deleteTempFiles(false);
						}

						// this now holds the old req + the current
						Logger.debug("readsepia", "pic req types: " + remainingPicReq + " / " + originalPicReq);
						// On a cancelled confirmation, remainingPicReq is rewound by one character
						// so the rejected picture type is asked for again. Example: original
						// "VMC", remaining "C" after the second shot, so substring(3 - 1 - 1) =
						// substring(1) gives "MC". This assumes startCamera consumed exactly one
						// character for the rejected shot.
						remainingPicReq = originalPicReq.substring(originalPicReq.length() - remainingPicReq.length() - 1);
						Logger.debug("readsepia", "pic req types: " + remainingPicReq + " / " + originalPicReq);
						// The retry counter only grows on cancelled confirmations. A new required
						// picture resets it to zero in onPhotoTaken and in onDialogResult.
						spyRetryCount++;

						this.startCamera(this.oid, SessionState.getInstance().getSelectedVehicle().num_pic);
						return;
					}
					this.remainingPicReq = originalPicReq;

				} else {
					showErrorDialog(getString(R.string.add_photo_dialog_photo_error), getString(R.string.general_error));

					// drop the photos taken so far
					while (SessionState.getInstance().getSelectedVehicle().num_pic < maxPhotoCount) {
						if (SessionState.getInstance().getPhotoList().size() >= 1) {
							SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size() - 1);
							SessionState.getInstance().getSelectedVehicle().num_pic++;
						}
					}
					this.remainingPicReq = originalPicReq;
					this.spyRetryCount = 0;
				}

				// This runs for every confirmation outcome that reaches this point, so queued spy
				// pictures are discarded whenever the flow falls through here.
				this.deleteTempFiles(true);

				break;
			}

			case requestCodeAlternative: {
				if (resultCode == RESULT_OK) {
					Logger.debug("activity_result", "Alternatives selected successfully.");
					this.sendAlternativeResult(
							data.getStringExtra("alt_text"),
							data.getStringExtra("alt_id"),
							SessionState.getInstance().getResults()
					);
				}
				break;
			}

			// Photos coming back under request code 1000 go straight into the photo queue. They
			// are not counted against num_pic.
			case 1000: {
				if (resultCode == RESULT_OK) {

					Uri uri;
					try {
						Logger.debug(TAG, "Callback Foto start");

						// retrieve jpeg data
						String path = data.getExtras().getString("CAMERA_PHOTO_PATH");
						uri = Uri.fromFile(new File(path));

						SepiaUploader takePictureActivity = new SepiaUploader(this);
						PhotoToUpload mImage = new PhotoToUpload();
						mImage.setFile(takePictureActivity.compressImage(uri));
						mImage.setAcX(data.getExtras().getFloat("acX"));
						mImage.setAcY(data.getExtras().getFloat("acY"));
						mImage.setAcZ(data.getExtras().getFloat("acZ"));
						mImage.setPic_code(data.getExtras().getString("pic_code"));
						mImage.setOid(SessionState.getInstance().getSelectedVehicle().oid);

						if (SessionState.getInstance().getLastLocation() != null) {
							mImage.setGps_lat("" + SessionState.getInstance().getLastLocation().getLatitude());
							mImage.setGps_lon("" + SessionState.getInstance().getLastLocation().getLongitude());
							mImage.setAccuracy("" + SessionState.getInstance().getLastLocation().getAccuracy());
						}

						SessionState.getInstance().getPhotoQueue().add(mImage);
						Logger.debug(TAG, "Foto in upload list");

					} catch (Exception e) {
						Logger.debug(TAG, "Fehler onResult");
					}

				}
				break;
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("ReadSepia", "onCreate");

		setContentView(R.layout.read_sepia_name);
		resources = getResources();

		populateViews();

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("URI")) photoUri = Uri.parse(savedInstanceState.getString("URI"));
		}

		session = SessionState.getInstance();
		// originalPicReq is the rewind point used whenever photos are dropped. It has to be
		// captured before any startCamera call consumes remainingPicReq.
		// An old configuration has no picture requirement string, which leaves none to consume.
		remainingPicReq = session.getSelectedVehicle().pic_req == null ? "" : session.getSelectedVehicle().pic_req;
		originalPicReq = remainingPicReq;
		Logger.debug("ReadSepia", "pic_req: " + remainingPicReq);

		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		daoSession = ((SepiaApplication) getApplication()).getDaoMaster().newSession();
		floorcheckVehicleDao = daoSession.getFloorcheckVehicleDao();
		imageDao = daoSession.getImageDao();
		alternative2ResultDao = daoSession.getAlternative2ResultDao();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("ReadSepia", "onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();

		Logger.debug("ReadSepia", "onPause");
		SessionState.getInstance().getDataStore().unregister(this);

		// Foreground dispatch is only toggled when the session is initialized, and onResume uses
		// the same guard.
		if (SessionState.getInstance().isNfcUsed() && nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey("URI"))
			photoUri = Uri.parse(savedInstanceState.getString("URI"));

		if (savedInstanceState.containsKey("UID"))
			this.uid = savedInstanceState.getString("UID");

		if (savedInstanceState.containsKey("OID"))
			this.oid = savedInstanceState.getString("OID");

		if (savedInstanceState.containsKey("KEY_PIC_REQ_SAVED")) {
			this.originalPicReq = savedInstanceState.getString("KEY_PIC_REQ_SAVED");
		}

		// Missing keys read as 0 or null here, so an older saved state resets the timer and the
		// photo limits.
		this.startTimestamp = savedInstanceState.getLong("KEY_START_TIMESTAMP_FC");
		this.fullTimeMillis = savedInstanceState.getLong("KEY_FULL_TIME_FC");
		this.maxPhotoCount = savedInstanceState.getInt("KEY_MAX_PHOTOCOUNT_FC");
		this.remainingPicReq = savedInstanceState.getString("KEY_PIC_REQ");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		Logger.debug("ReadSepia", "onResume");
		SessionState.getInstance().getDataStore().register(this);

		// A device without NFC has no adapter, and no tag to dispatch.
		if (SessionState.getInstance().isNfcUsed() && nfcAdapter != null) {
			// creating pending intent:
			nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// enabling foreground dispatch for getting intent from NFC event:
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, nfcTechLists);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (photoUri != null) outState.putString("URI", photoUri.toString());
		if (uid != null) outState.putString("UID", uid);
		if (oid != null) outState.putString("OID", oid);
		if (originalPicReq != null) outState.putString("KEY_PIC_REQ_SAVED", originalPicReq);

		outState.putLong("KEY_START_TIMESTAMP_FC", this.startTimestamp);
		outState.putLong("KEY_FULL_TIME_FC", this.fullTimeMillis);
		outState.putInt("KEY_MAX_PHOTOCOUNT_FC", this.maxPhotoCount);
		outState.putString("KEY_PIC_REQ", this.remainingPicReq);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("ReadSepia", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("ReadSepia", "onStop");
	}

	public void vehicleNotHere(View view) {
		SessionState.getInstance().getResults();
		SessionState.getInstance().setResults(null);
		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.controller_absentReasons_title));

		String type = SessionState.getInstance().getSelectedVehicle().obj_type;
		List<String> alternativeNames = new ArrayList<>();
		List<Alternative2> alternatives;

		String flag = (SessionState.getInstance().isVehicleFlow()) ? "O" : "D";
		alternatives = SessionState.getInstance().findAlternativesByType(flag, type);
		boolean isHistoryItem = false;
		for (Alternative2 altarnative : alternatives) {
			if (SessionState.getInstance().getPreviousAlternativeId() != null && SessionState.getInstance().getPreviousAlternativeId().equals(altarnative.altId)) {
				isHistoryItem = true;
				// the previously used alternative is offered first
				alternativeNames.add(0, getString(R.string.alternates_copyPrevious) + " " + altarnative.text);
			}
			alternativeNames.add(altarnative.text);
		}

		if (alternativeNames.size() > 0) {
			final boolean finalIsHistoryItem = isHistoryItem;
			final String[] items = alternativeNames.toArray(new String[0]);
			alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Alternative2 alternative;

					// Picking the copy entry marks the form to be copied and looks up the alternative by
					// its id. Any other pick looks it up by its displayed text.
					if (finalIsHistoryItem && which == 0) {
						SessionState.getInstance().setCopyPrevious(true);
						alternative = SessionState.getInstance().findAlternativeById(SessionState.getInstance().getPreviousAlternativeId());
					} else {
						SessionState.getInstance().setCopyPrevious(false);
						alternative = SessionState.getInstance().findAlternativeByText(items[which].toString());
					}
					
					// Alternatives with no form fields are sent right away. All others open the
					// form first, and its result comes back under requestCodeAlternative.
					if (alternative.fields.size() == 0) {
						sendAlternative(alternative.text, alternative.altId);
					} else {
						Intent intent = new Intent(ReadSepiaActivity.this, Alternative2FormActivity.class);
						intent.putExtra("alt_id", alternative.altId);
						startActivityForResult(intent, requestCodeAlternative);
					}
				}
			});
			Dialog dialog = alertDialogBuilder.create();
			dialog.show();

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = dialog.getWindow().getAttributes().width;
			// The list dialog takes 70% of the screen height. For example, a 1920-pixel display
			// gives 1344.
			lp.height = (int) (height * 0.7f);
			dialog.getWindow().setAttributes(lp);

		} else {
			DialogFragment dialog = InfoDialogFragment.newInstance("No exceptions available for this type.", "Error", "", InfoDialogFragment.STYLE_IMAGE_OK);
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "");
		}

	}

}
