/*
 * Records one document check, either from an NFC-V tag scan confirmed by the user or from a reason
 * picked from the session's document reasons. Both paths build a record naming the selected
 * document's oid and show a confirm dialog that holds it in pendingRecord. On OK the record joins
 * the session's pending list and the document gets status 1. With a network the whole pending list
 * is sent at once; without one it waits in the session, and the screen closes in both cases.
 * setupNfc in onCreate prepares what onResume's foreground dispatch uses.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nfc.CheckInRecord;
import nfc.NfcTagUtils;

import logging.Logger;

import app.alternative2.form.NfcUtils;
import app.alternative2.form.SepiaUploader;
import app.alternative2.form.SessionState;

public class ReadDocumentActivity extends Activity {

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] techFilters;
    private String[][] techLists;
    private Resources resources;
    private SessionState appState;
    private TextView vehicleNameView;
    private TextView fgnrView;
    private TextView boxIdView;
    private CheckInRecord pendingRecord;
    private AlertDialog.Builder dialogBuilder;

    /**
     * On a device without NFC this shows a message and leaves nfcAdapter unset. If NFC exists but
     * is off, it keeps the adapter and builds no filters.
     */
    private void setupNfc() {

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
        {
            showAlert(resources.getString(R.string.readbox_nfcnotavailable), "Info");
            return;
        }

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter.isEnabled()) {
            pendingIntent = PendingIntent.getActivity(
                    this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            techFilters = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),};
            techLists = new String[][]{ new String[]{ NfcV.class.getName() } };
        } else {
            showAlert(resources.getString(R.string.readbox_nfcnotactivated), "Info");
        }
    }

    /**
     * The selected document must already be set in the session, since its fields are read
     * directly.
     */
    private void populateViews() {
        appState = SessionState.getInstance();
        vehicleNameView = (TextView)findViewById(R.id.floorcheck_VehicleName);
        fgnrView = (TextView)findViewById(R.id.floorcheck_Fgnr);
        boxIdView = (TextView)findViewById(R.id.floorcheck_BoxId);

        vehicleNameView.setText(appState.getSelectedDocument().desc);
        fgnrView.setText(appState.getSelectedDocument().fgnr);
        boxIdView.setText(appState.getSelectedDocument().box_id);

        Logger.debug("Temp Docuemtn status",""+appState.getSelectedDocument().status);
    }

    /**
     * Builds a record without a scan from the document's box_id and oid and the chosen reason.
     */
    private void saveNotHereReason(String reason){

        CheckInRecord record = new CheckInRecord();
        record.setBoxId(appState.getSelectedDocument().box_id);
        record.setReason(reason); //pass reason
        record.setOid(SessionState.getInstance().getSelectedDocument().oid);
        this.showConfirmDialog(record, true);

    }


    /**
     * Only the OK button sends pendingRecord, so closing the dialog any other way saves nothing.
     */
    private void showConfirmDialog(CheckInRecord record, boolean isNotHereDialog)
    {
        String infoText = "";
        if(isNotHereDialog)
        {
            infoText = "Fahrzeug wurde mit dem Grund '"+record.getReason()+"' erfasst.\nDaten werden zum Server gesendet.";

        }else
        {
            infoText = "Die Sepia Box wurde erfolgreich erfasst.\nDaten werden zum Server gesendet.";
        }
        pendingRecord = record;
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(infoText)
                .setTitle("Info")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        Logger.debug("Document","Send Data Click ");
                        sendOrSaveRecord(pendingRecord);
                    }
                });

        // Create the AlertDialog object and show it
        dialogBuilder.create().show();
    }

    /**
     * Both branches queue the record. With a network, sendDocuments gets the whole pending list,
     * including records queued earlier while offline.
     */
    private void sendOrSaveRecord(CheckInRecord record){
		if (SepiaUploader.isNetworkAvailable(this)) {
			SessionState.getInstance().getTagsPending().add(record);
			SessionState.getInstance().getSelectedDocument().status = 1;
			SepiaUploader uploader = new SepiaUploader(this);
			uploader.sendDocuments(SessionState.getInstance().getTagsPending());
		} else {
			SessionState.getInstance().getTagsPending().add(record);
			SessionState.getInstance().getSelectedDocument().status = 1;
		}
		finish();
    }
	
	private void showAlert(String text, String title)
	{
        NfcUtils.showMessageWithTitle(text, ReadDocumentActivity.this, title);
    }

    /**
     * The chosen item's text is passed on as the reason.
     */
    public void documentNotHere(View view){

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Grund");

        final CharSequence[] reasons = SessionState.getInstance().getDocumentReasons();


        dialogBuilder.setItems(reasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveNotHereReason(reasons[which].toString());
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_document);

        resources = getResources();
        populateViews();

        setupNfc();


    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // A record of its own for each scan, as scans queued while offline wait side by side.
            CheckInRecord data = new CheckInRecord();
            data.setTag(tag);
            // The checkDoc names the selected document, as the reason path does.
            data.setOid(SessionState.getInstance().getSelectedDocument().oid);
            // The time in tenths of a second; for example, 1234567 ms becomes "12345".
            data.setTimestamp("" + System.currentTimeMillis() / 100);
            byte[] id = NfcTagUtils.readUid(tag, SepiaApplication.getInstance().getAppState());
            // A uid that does not parse ends the scan without a message.
            if (NfcUtils.parseTag(id,data)) {
                Location lastLoc = SessionState.getInstance().getLastLocation();
                // Falls back to the GPS provider's last known fix, which can be null.
                if (lastLoc == null) {
                    lastLoc = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                data.setLocation(lastLoc);
                showConfirmDialog(data, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must be paired with the enable in onResume; without NFC there is nothing to pair.
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // setupNfc leaves the adapter unset on a device without NFC, after its message.
        if (nfcAdapter != null) nfcAdapter.enableForegroundDispatch(this, pendingIntent, techFilters, techLists);
    }
}
