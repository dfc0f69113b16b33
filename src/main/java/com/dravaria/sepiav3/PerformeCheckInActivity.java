/*
 * Runs one vehicle check-in: the user either scans the NFC-V box or picks a reason, and a scan is
 * followed by a series of camera photos before the record is sent or kept for later. onNewIntent
 * reads the tag, makes two writes to it, stores the record as the session's last tag and shows a
 * dialog whose OK starts the camera. Each good capture returns through onActivityResult to
 * recordPhoto, which relaunches the camera until the vehicle's num_pic reaches zero and then hands
 * the last tag to sendOrSaveData. The reason path builds a record without a scan and goes through
 * the send dialog to the same method. State is shared through the SessionState singleton (num_pic,
 * the photo list, the tags-read list), while startTime, fullTime and maxPhotoCount survive
 * recreation in the saved-instance bundle.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import nfc.ByteUtils;
import nfc.CheckInRecord;
import nfc.NfcTagUtils;

import com.dravaria.sepiav3.model.PhotoToUpload;

import logging.Logger;

import java.io.File;
import java.util.Calendar;

import com.path.android.jobqueue.JobManager;

import app.alternative2.form.NfcUtils;
import app.alternative2.form.SepiaUploader;
import app.alternative2.form.SessionState;

import app.sepia.camera.DialogResultListener;
import app.sepia.camera.InfoDialogFragment;

public class PerformeCheckInActivity extends Activity implements DialogResultListener{

    /**
     * Each dialog is shown under the same tag it reports back to onDialogResult, which uses it to
     * tell the two OKs apart.
     */
    private final String takePicDialogTag = "CI_TAKE_PIC_DIALOG";
    private final String sendDataDialogTag = "CI_SEND_DATA_DIALOG";

    /**
     * Bundle keys written in onSaveInstanceState and read in onRestoreInstanceState, so the time
     * limit and rollback target outlast a recreation.
     */
    private static final String KEY_START_TIMESTAMP = "KEY_START_TIMESTAMP";
    private static final String KEY_FULL_TIME = "KEY_FULL_TIME";
    private static final String KEY_MAX_PHOTOCOUNT = "KEY_MAX_PHOTOCOUNT";

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] techFilters;
    private String[][] techLists;
    /**
     * Session-wide record from the application, used here only to log its oid.
     */
    private CheckInRecord boxData;

    private TextView vehicleNameView;
    private TextView fgnrView;
    private TextView boxIdView;
    private ProgressBar progressBar;

    private AlertDialog.Builder reasonDialog;

    private JobManager jobManager;

    /**
     * Held between showSendDataDialog and that dialog's OK, which passes it to sendOrSaveData.
     */
    private CheckInRecord pendingRecord;
	/**
	 * Output target of the current capture, kept in the bundle under "URI" so it is still known in
	 * onActivityResult after a recreation.
	 */
	private Uri photoUri;
    private boolean photoTaken = false;
    private File photoFile;
    /**
     * Matched in onActivityResult to pick out camera results.
     */
    private final int photoRequestCode = 100;
    /**
     * Wall-clock time of the successful tag write; recordPhoto measures the series against it.
     */
    private long startTime;
    private long fullTime;
    /**
     * num_pic as it stood when the screen opened; the rollback loops count num_pic back up to this
     * value.
     */
    private int maxPhotoCount;

    /**
     * Fills the header from the selected vehicle and fixes the time budget and photo target before
     * any photo is taken.
     */
    private void populateViews() {
        SessionState appState = SessionState.getInstance();
        vehicleNameView = (TextView)findViewById(R.id.performeCheckIn_VehicleName);
        fgnrView = (TextView)findViewById(R.id.performeCheckIn_Fgnr);
        boxIdView = (TextView)findViewById(R.id.performeCheckIn_BoxId);

        if(appState.getSelectedVehicle() != null && appState.getSelectedVehicle().desc != null)
            vehicleNameView.setText(appState.getSelectedVehicle().desc);

        fgnrView.setText(appState.getSelectedVehicle().fgnr);
        boxIdView.setText(appState.getSelectedVehicle().box_id);
        Logger.debug("Count of Picture",""+appState.getSelectedVehicle().num_pic);
        progressBar = (ProgressBar)findViewById(R.id.checkin_progress);
        // Hidden until onNewIntent starts handling a tag.
        progressBar.setVisibility(View.INVISIBLE);
        // The budget grows with the photo count. For example, 3 photos with a duration of 20 s each
        // gives 3 * 20 * 1000 = 60000 ms, or 60 s.
        fullTime=appState.getSelectedVehicle().num_pic * appState.getPicsDuration() * 1000;
        maxPhotoCount=appState.getSelectedVehicle().num_pic;

    }
	
	/**
	 * Runs after each good capture: it queues the compressed photo with the last tag's uid and oid
	 * and any cached GPS fix, counts one photo off num_pic, and then either starts the next
	 * capture or closes the series.
	 */
	private void recordPhoto() {
        PhotoToUpload toUpload = new PhotoToUpload();
        toUpload.setUid(SessionState.getInstance().getLastTag().getUid());
        toUpload.setOid(SessionState.getInstance().getLastTag().getOid());
        // The path is the compressed copy stored by onActivityResult, not photoUri.
        toUpload.setFile(SessionState.getInstance().getPhotoUri().getPath());
        if(SessionState.getInstance().getLastLocation() != null){
            toUpload.setGps_lat(""+SessionState.getInstance().getLastLocation().getLatitude());
            toUpload.setGps_lon(""+SessionState.getInstance().getLastLocation().getLongitude());
            toUpload.setAccuracy(""+SessionState.getInstance().getLastLocation().getAccuracy());
        }
        SessionState.getInstance().getPhotoList().add(toUpload);

        // Without a cached fix the tag gets the GPS provider's last known location, which can
        // itself be null.
        if(SessionState.getInstance().getLastLocation() == null){
            Location lastLoc2 = ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation( LocationManager.GPS_PROVIDER );
            SessionState.getInstance().getLastTag().setLocation(lastLoc2);
        }else
        {
            SessionState.getInstance().getLastTag().setLocation(SessionState.getInstance().getLastLocation());
        }

            SessionState.getInstance().getSelectedVehicle().num_pic--;
            Logger.debug("Noch soviel zu machen: ",""+SessionState.getInstance().getSelectedVehicle().num_pic);
            Logger.debug("Foto liste ist: ",""+SessionState.getInstance().getPhotoList().size());

        // Example: with num_pic 3 at the start, the first two photos leave 2 and 1 and relaunch
        // the camera; the third leaves 0 and falls through to the time check.
        if	(SessionState.getInstance().getSelectedVehicle().num_pic>0){
            long stamp=System.currentTimeMillis()-startTime;
            Logger.debug("Timestamp after "+SessionState.getInstance().getSelectedVehicle().num_pic+" Photo",""+stamp/1000);
            launchCamera();
        } else{
            long stamp=System.currentTimeMillis()-startTime;
            Logger.debug("Timestamp after last Photo",""+stamp/1000+" max: "+fullTime/1000);
            // The limit applies only when the duration is positive, since a duration of 0 gives
            // a budget of 0. Going over it discards this run's photos instead of sending.
            if(SessionState.getInstance().getPicsDuration()>0 &&  stamp > fullTime){
                Toast.makeText(getApplicationContext(),"Photo Zeitlimit ?berschritten, bitte wiederholden Sie den Vorgang\nTime:"+stamp/1000, Toast.LENGTH_LONG).show();
                // Each pass drops the newest photo and gives back one count until num_pic equals
                // maxPhotoCount again, so a new series needs the full count.
                while (SessionState.getInstance().getSelectedVehicle().num_pic<maxPhotoCount){
                    if(SessionState.getInstance().getPhotoList().size()>=1){
                        SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size()-1);
                        SessionState.getInstance().getSelectedVehicle().num_pic++;
                    }
                }
                Logger.debug("Noch soviel zu machen: ",""+SessionState.getInstance().getSelectedVehicle().num_pic);
                Logger.debug("Foto liste ist: ",""+SessionState.getInstance().getPhotoList().size());
            }else{

                // The last tag, now carrying a location, becomes the check-in record.
                this.sendOrSaveData(SessionState.getInstance().getLastTag());

            }
        }
    }


    /**
     * Builds a record without a scan from the selected vehicle's box_id and oid plus the chosen
     * reason.
     */
    private void finishWithReason(String reason){
        CheckInRecord toUpload = new CheckInRecord();
        toUpload.setBoxId(SessionState.getInstance().getSelectedVehicle().box_id);
        toUpload.setReason(reason);
        toUpload.setOid(SessionState.getInstance().getSelectedVehicle().oid);

        this.showSendDataDialog(toUpload,true);

    }

    /**
     * The message states the photos still needed, taken from num_pic, followed by the vehicle's
     * optional pic_txt; the dialog's OK starts the camera through onDialogResult.
     */
    private void showCheckInDialog() {
        String picTxt = SessionState.getInstance().getSelectedVehicle().pic_txt;

        // Without this, string concatenation would print "null" in the message.
        if (picTxt == null) picTxt = "";

        DialogFragment diag = InfoDialogFragment.newInstance(
                  "Die Sepia Box wurde erfolgreich erfasst.\nSie m?ssen " + SessionState.getInstance().getSelectedVehicle().num_pic
                + " Foto(s) aufnehmen.\n"
                + picTxt
                , "Info"
                , takePicDialogTag
                , InfoDialogFragment.STYLE_IMAGE_OK);

        // Back does not dismiss it, so OK is the way on.
        diag.setCancelable(false);
        diag.show(getFragmentManager(), takePicDialogTag);
    }
	
    private void showSendDataDialog(CheckInRecord record, boolean isNotHereDialog)
    {
        String infoText = "";
        if(isNotHereDialog)
        {
            infoText = "Fahrzeug wurde mit dem Grund '"+record.getReason()+"' erfasst.\nDaten werden zum Server gesendet.";

        }else
        {
            infoText = "Die Sepia Box wurde erfolgreich erfasst.\nSie k?nnen das Handy von der Sepia Box entfernen.\nDaten werden zum Server gesendet.";
        }
        // Read again only when this dialog's OK arrives.
        pendingRecord = record;
        DialogFragment diag = InfoDialogFragment.newInstance(infoText, getString(R.string.general_dialog_title_info), sendDataDialogTag, InfoDialogFragment.STYLE_IMAGE_OK);
        diag.setCancelable(false);
        diag.show(getFragmentManager(), sendDataDialogTag);
    }

    /**
     * In both branches the record joins the tags-read list and the vehicle gets status 1. Only
     * with a network are the whole list and any queued photos uploaded now; otherwise they stay in
     * the session.
     */
    private void sendOrSaveData(final CheckInRecord record){


        Logger.debug("PerformCheckIn", "Start sendOnlineOffline");

        if (SepiaUploader.isNetworkAvailable(this)) {
                SessionState.getInstance().getTagsRead().add(record);
               SessionState.getInstance().getSelectedVehicle().status = 1;
            SepiaUploader uploader = new SepiaUploader(this);
               uploader.sendCheckIns(SessionState.getInstance().getTagsRead());
               if ( SessionState.getInstance().getPhotoList() != null && SessionState.getInstance().getPhotoList().size() > 0){
				   uploader.uploadPhotos(SessionState.getInstance().getPhotoList(),getApplicationContext());
			   }
           } else {
               SessionState.getInstance().getTagsRead().add(record);
            SessionState.getInstance().getSelectedVehicle().status = 1;
          }
        // The screen closes on both branches.
        finish();
    }

    private void showErrorDialog(String text,String title){
        NfcUtils.showInfoDialog(text,getFragmentManager(),title);
    }

    /**
     * The file is named from the last tag's uid without blanks and the count still to take. For
     * example, uid "04 A1" with num_pic 2 gives sepia/car-04A1_2.jpg on external storage, and
     * since num_pic drops by one per photo, each file in a series gets its own name.
     */
    private void launchCamera(){
       CheckInRecord tag = SessionState.getInstance().getLastTag();
		if (tag != null && tag.getUid()!= null && !tag.getUid().isEmpty()) {
            String uid = tag.getUid().replace(" ", "");
            int PicNumber = SessionState.getInstance().getSelectedVehicle().num_pic;
            photoUri = Uri.fromFile(photoFile = new File(Environment.getExternalStorageDirectory(), "/sepia/car-" + uid + "_"+PicNumber+".jpg"));

            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(imageCaptureIntent, photoRequestCode);
        }
        else
        {
            // Without a usable uid no capture starts.
            Toast.makeText(this, "No NFC Data", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    /** receive runtime dialog results */
    public void onDialogResult(String result, String tag) {
        if (takePicDialogTag.equals(tag)) {
            Logger.debug("Timestamp start first Photo", ""+System.currentTimeMillis());
            launchCamera();
        }
        if (sendDataDialogTag.equals(tag)) {
            Logger.debug("CheckIn","Send Data Click /No Foto");
            // pendingRecord was set when the send dialog was shown.
            sendOrSaveData(pendingRecord);
            finish();
        }
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode ,Intent data){
        // Results with other request codes skip straight to the photoTaken check.
        if(requestCode == photoRequestCode){
            Logger.debug("Camera", "im take picture");
            if(resultCode == RESULT_OK) {

                try {
                    Logger.debug("Camera", "result is OK");
                    final Uri myUri = photoUri;
                    Logger.debug("URI", myUri.toString());
                    SepiaUploader upload = new SepiaUploader(this);

                    // compressImage returns the compressed image's location as a string, and
                    // recordPhoto queues that location.
                    Uri uri  = Uri.parse(upload.compressImage(myUri));
                    SessionState.getInstance().setPhotoUri(uri);

                    photoTaken = true;
                } catch (Exception ex) {
                        Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                        Logger.error("Camera", ex.toString(), ex);
                        photoTaken = false;

                }
            }
            else {
				// A cancelled or failed capture discards the photos of this run and restores the
				// full required count, as in the time-limit case; no photo is recorded for it.
				showErrorDialog("Fehler bei der Fotoaufnahme","Fehler");
				photoTaken = false;
                while (SessionState.getInstance().getSelectedVehicle().num_pic<maxPhotoCount){
                    if(SessionState.getInstance().getPhotoList().size()>=1){
                        SessionState.getInstance().getPhotoList().remove(SessionState.getInstance().getPhotoList().size()-1);
                        SessionState.getInstance().getSelectedVehicle().num_pic++;
                    }
                }
            }
        }
		// photoTaken stays set after a success until a failed capture clears it.
		if(photoTaken)
            recordPhoto();
    }

    /**
     * Builds the screen from session state and prepares the NFC-V dispatch that onResume turns on.
     * photoUri is restored here as well as in onRestoreInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performe_check_in);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        boxData = SepiaApplication.getInstance().getAppState();
        Logger.debug("PerformeCheckIn", "Box_ID: " + boxData.getOid());
        populateViews();

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP delivers scans to this instance's onNewIntent instead of
        // starting a new activity.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        techFilters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),};
        // Only NfcV tags match.
        techLists = new String[][]{new String[]{NfcV.class.getName()}};
		
		if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("URI")) {
                photoUri = Uri.parse(savedInstanceState.getString("URI"));
            }
        }

        jobManager = SepiaApplication.getInstance().getJobManager();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_performe_check_in, menu);
        return true;
    }

    /**
     * Handles a box scan. It reads the uid into a new record carrying the scan id and writes to
     * the tag. A successful write makes the record the session's last tag, prompts for photos and
     * starts the timer.
     */
    @Override
    protected void onNewIntent(Intent intent){
        final SessionState appState = SessionState.getInstance();
        super.onNewIntent(intent);
        String action = intent.getAction();
        final int ChipType = 0x14;
        Calendar day=Calendar.getInstance();
        int year=day.get(Calendar.YEAR);
        int month=day.get(Calendar.MONTH)+1;// Calender starts at 0
        final byte[] StartPasswort = ByteUtils.toBytes(2);
        ByteUtils.toBytes(4);

        byte min=(byte) day.get(Calendar.MINUTE);
        byte sec=(byte) day.get(Calendar.SECOND);

        // Example: minute 10 and second 20 give (1000 + 20 - (10 - 20)) % 37 = 1030 % 37 = 31. The
        // divisor is at least 7, so it is never zero.
        byte HourCheckSum= (byte) ( (min * 100 +sec-(min-sec) )%(min+sec+7));
        // Twelve bytes from the current date and time, in this order: chip type, year minus 2000,
        // month, day, the check byte, three zeros, hour, minute, second and a closing constant.
        final byte[] PreInit={ ChipType,(byte) (year-2000),(byte) month,(byte) day.get(Calendar.DAY_OF_MONTH),
                HourCheckSum, 0, 0, 0,
                (byte) day.get(Calendar.HOUR_OF_DAY),min ,sec , (byte)0xbd};






        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            progressBar.setVisibility(View.VISIBLE);

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            CheckInRecord data = new CheckInRecord();
            data.setTag(tag);
            // set the scan id into the record
            data.setOid(appState.getScanId());

            // readUid fills the record from the tag, and parseTag must accept the uid before it is
            // used.
            byte[] uid= NfcTagUtils.readUid(tag, data);

            if (NfcUtils.parseTag(uid, data)){
                String id = data.getUid();
                id=id.replace(" ", "");//remove blanks from id
                Logger.debug("Check IN ID","BOX ID:"+id);
                // A uid made only of blanks stops the check-in with a mismatch message.
                if(id.isEmpty()){
                    //Check if ChipId is empty
                    showErrorDialog("BOX UID stimmt nicht ?berein!","Info");
                    return;
                }

                 try {
                    Logger.debug("Multicall","Start Multicall");


                    byte[] MulticallTime={ (byte) 0x26, (byte) 0xa8, (byte)0x3c,(byte)0xf0 };
                    byte block=0x01; // start at block 1
                    NfcTagUtils.writeMulticall(data.getTag(),block,MulticallTime,data);

                    // The write counts as successful only when the first response byte is zero.
                    boolean tagWriteSuccess = (NfcTagUtils.writeWithPassword(data.getTag(), StartPasswort ,PreInit,data)[0] == 0);

                        if (!tagWriteSuccess) {
                            Toast.makeText(getApplicationContext(),"Write Error! Please try again.", Toast.LENGTH_SHORT).show();
                        } else {

                            SessionState.getInstance().setLastTag(data);
                            showCheckInDialog();
                            Thread.sleep(500);

                            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);

                            progressBar.setVisibility(View.INVISIBLE);
                            // recordPhoto's time limit is measured from this moment.
                            startTime= System.currentTimeMillis();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

            } else {
                // unable to parse tag
				Logger.debug("CHECKIN", "Fehler beim Lesen der UID");
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops routing tags here while the activity is paused.
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Reads back the timer and photo target, so the limit check and rollback loops still work
     * after a recreation during capture.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("URI")) {
            photoUri = Uri.parse(savedInstanceState.getString("URI"));
        }

        // getLong and getInt return 0 for a missing key.
        startTime = savedInstanceState.getLong(KEY_START_TIMESTAMP);

        fullTime = savedInstanceState.getLong(KEY_FULL_TIME);

        maxPhotoCount = savedInstanceState.getInt(KEY_MAX_PHOTOCOUNT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pending intent is rebuilt before each enable of the foreground dispatch.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, techFilters, techLists);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoUri is null until the first launchCamera.
        if (photoUri != null) {
            outState.putString("URI", photoUri.toString());
        }
        outState.putLong(KEY_START_TIMESTAMP, startTime);
        outState.putLong(KEY_FULL_TIME,fullTime);
        outState.putInt(KEY_MAX_PHOTOCOUNT,maxPhotoCount);
    }

    /**
     * Button handler. It lets the user pick a reason from the login's check-in reasons instead of
     * scanning the box.
     */
    public void vehicleNotHere(View view) {

        // A new dialog is built on each tap, and the chosen item's text, not its index, is what
        // finishWithReason stores.
        reasonDialog = new AlertDialog.Builder(this);
        reasonDialog.setTitle("Grund");

        final CharSequence[] reasons = SessionState.getInstance().getCheckInReasons();


        reasonDialog.setItems(reasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                finishWithReason(reasons[which].toString());
            }
        });
        reasonDialog.create().show();
    }
}
