/*
 * Writes a checkout record onto an NFC-V tag and then reports the checkout to the server. While
 * the activity is resumed, foreground dispatch routes each discovered tag back to this instance
 * through onNewIntent. There the tag's UID is read and parsed into the CheckInRecord shared
 * through SepiaApplication, the tag is authenticated, and one block holding a time-based payload
 * is written. On a successful write, CheckOutTask posts the record's box id, location and version
 * to the server in the background. Any answer it gets opens an info dialog, which closes itself
 * and the activity after five seconds or as soon as its button is pressed.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.dravaria.sepiav3.model.CheckOutData;
import com.dravaria.sepiav3.model.ServerResponse;

import app.alternative2.form.NfcUtils;
import app.alternative2.form.SepiaUploader;
import app.alternative2.form.SessionState;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

import nfc.ByteUtils;
import nfc.CheckInRecord;
import nfc.NfcTagUtils;

import com.google.gson.Gson;

import app.sepia.camera.DialogResultListener;
import app.sepia.camera.InfoDialogFragment;

public class SellVehicleActivity extends Activity implements DialogResultListener {

    private PendingIntent pendingIntent;
    private String[][] techLists;
    private IntentFilter[] intentFilters;
    private NfcAdapter nfcAdapter;

    private Resources resources;
    /**
     * Shared by showSoldDialog and onDialogResult, so whichever path finishes first cancels the
     * pending auto-close; a cancelled java.util.Timer cannot schedule further tasks.
     */
    private final Timer timer = new Timer();
    /**
     * Used both as the fragment tag and as the tag the dialog reports back to onDialogResult,
     * which is how that callback recognises this dialog.
     */
    private final String soldDialogTag = "SOLD_DIALOG";

    /**
     * Supplies the server connection that CheckOutTask posts to.
     */
    SepiaUploader connectionFactory;
    private SharedPreferences prefs;

    public SellVehicleActivity() {
    }

    @Override
    public void onDialogResult( String result, String tag ) {
        // Any answer from the sold dialog, whichever button, stops the five-second auto-close and
        // ends the activity.
        if (tag.equals(soldDialogTag)){
            timer.cancel();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_vehicle);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        resources = getResources();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag intent reach this running instance
        // through onNewIntent instead of starting a new copy.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        intentFilters = new IntentFilter[]{ndef};
        // Together with the filter above, this limits foreground dispatch to tags that expose the
        // NfcV technology.
        techLists = new String[][]{new String[]{NfcV.class.getName()}};
        connectionFactory = new SepiaUploader(SellVehicleActivity.this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SessionState state = SessionState.getInstance();
        super.onNewIntent(intent);
        String action = intent.getAction();

        Calendar c = Calendar.getInstance();
        c.get(Calendar.YEAR);
        // Only minutes and seconds feed the checksum; both stay within 0..59, so they fit in a
        // byte.
        byte minutes = (byte)c.get(Calendar.MINUTE);
        byte seconds = (byte)c.get(Calendar.SECOND);
        // The byte operands are widened to int before the arithmetic, and the divisor is at least
        // 7, so it can never be zero; for example, 10 minutes and 5 seconds give (1000 + 5 - 5) %
        // 22 = 10.
        byte checksum = (byte)(((minutes * 100) + seconds - (minutes - seconds)) % (minutes + seconds + 7));
        byte[] key = ByteUtils.toBytes(3);
        byte[] payload = ByteUtils.toBytes(4);
        // Eight bytes: the checksum, three zero bytes, then the hour, minute and second of the
        // current time, and a fixed final byte.
        payload = new byte[]{checksum, (byte)0, (byte)0, (byte)0, (byte)c.get(Calendar.HOUR_OF_DAY), minutes, seconds, (byte)0xED};

        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // The application keeps one CheckInRecord, so this scan sets the tag and scan id on
            // the record that other screens share as well.
            CheckInRecord checkInRecord = SepiaApplication.getInstance().getAppState();
            checkInRecord.setTag(tag);
            checkInRecord.setScanId(state.getScanId());
            // Authentication and the write happen only when the tag's answer to the UID read
            // parses.
            if (NfcUtils.parseTag(NfcTagUtils.readUid(tag, checkInRecord), checkInRecord)) {
                try {
                    byte[] password = {0x00, 0x00, 0x00, 0x00};
                    // Success is judged only from the write's answer below; an exception from
                    // either call lands in the catch, and no toast is shown.
                    NfcTagUtils.authenticate(checkInRecord.getTagId(), (byte) 1, password, checkInRecord);
                    byte[] readBuf = NfcTagUtils.writeBlock(checkInRecord.getTagId(), key, payload, checkInRecord);
                    String text = null;
                    // A non-zero first byte in the tag's answer counts as a failed write; only a
                    // zero byte counts as success and starts the upload.
                    if (readBuf[0] != 0) {
                        text = "Write Error! Please try again.";
                    } else {
                        text = "Checkout erfolgreich!";
                        Logger.debug("CHECKOUT", "Checkout erfolgreich");
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        v.vibrate(100);
                        new CheckOutTask().execute();
                    }
                    Toast.makeText(getApplicationContext(), text,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  else {
                Logger.debug("CHECKOUT", "Fehler beim Lesen der UID");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch must be switched off before the activity leaves the foreground;
        // onResume switches it back on.
        nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
    }

    /**
     * TASK FOR SENDING DATA TO SERVER AND RECEIVE RESPONSE
     */
    class CheckOutTask extends AsyncTask<Void, Void, String> {

        /**
         * Runs off the UI thread and returns the text to toast: the server's answer, a fixed
         * message when the answer or the page is missing, an error text with the HTTP status, or
         * null when connecting or I/O fails.
         */
        @Override
        protected String doInBackground(Void... params) {
            Gson mapper = new Gson();

            CheckInRecord checkInRecord = SepiaApplication.getInstance().getAppState();
            CheckOutData data = new CheckOutData();
            String boxId = checkInRecord.getBoxId();
            // Strips every space from the box id before it is sent.
            boxId = boxId.replace(" ", "");
            data.sessionID  = SessionState.getInstance().getSessionId();
            data.boxId      = boxId;
            // Without a recorded location, both coordinates go out as the string "0".
            if (checkInRecord.getLocation() != null) {
                data.gpsLat = "" + checkInRecord.getLocation().getLatitude();
                data.gpsLng = "" + checkInRecord.getLocation().getLongitude();
            } else {
                data.gpsLat = "0";
                data.gpsLng = "0";
            }

            data.version = checkInRecord.getVersion();

            // The mapped JSON goes into the form body URL-encoded.
            String request = "checkOut"+"&param="+android.net.Uri.encode(mapper.toJson(data).toString())+"&sessionId="+SessionState.
                    getInstance().getSessionId();

            HttpURLConnection conn;
            try {
                conn = connectionFactory.openServerConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(request.getBytes());
                os.close();

                int response_code;
                Gson jsonReader = new Gson();
                ServerResponse response = null;
                InputStream inputStream = null;
                InputStreamReader reader = null;

                // Get Response
                response_code = conn.getResponseCode();
                // Only a 200 reply is parsed as JSON into ServerResponse; any other status becomes
                // a message, so a 500, for example, yields "Fehler: 500".
                if (response_code == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    reader = new InputStreamReader(inputStream);
                    response = jsonReader.fromJson(reader, ServerResponse.class);
                    if (response != null && response.response != null) {
                        return response.response;
                    }
                    return "Response nicht vorhanden";

                } else if (response_code == HttpURLConnection.HTTP_NOT_FOUND) {
                    return "HTTP NOT FOUND 404";
                }
                else
                    return "Fehler: "+response_code;

            } catch (MalformedURLException e) {
                Logger.warn("Main", e.toString());
            } catch (IOException e) {
                Logger.warn("Main", e.toString());
            }

            // Reached only after a logged MalformedURLException or IOException; onPostExecute
            // turns null into the no-answer toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Every non-null result, including error texts such as "Fehler: 500", is toasted and
            // opens the sold dialog.
            if (result!=null){
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
                Logger.debug("CheckOUT", "Data Send DONE!");
                Logger.debug("Server Response: ", result);
                showSoldDialog();
            }
            else {
                Toast.makeText(getApplicationContext(), "Keine Antwort vom server erhalten",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("CheckOUT", "Start sending Data!");
        }
    }

    /**
     * Shows a dialog the user cannot cancel and schedules a task that runs five seconds later on
     * the Timer's own thread; it dismisses the dialog if it is still attached and finishes the
     * activity.
     */
    private void showSoldDialog(){
        final String title = "INFO";
        final String message = "Sepia Box has been successfully registered.\nData will be sent to the server and vehicle will be marked as sold.";

        final DialogFragment dialog = InfoDialogFragment.newInstance(message, title, soldDialogTag, InfoDialogFragment.STYLE_IMAGE_OK);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), soldDialogTag);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // isAdded skips a dialog already closed through its button, and
                // dismissAllowingStateLoss avoids the exception a plain dismiss raises once the
                // activity's state has been saved.
                if (dialog.isAdded())
                    dialog.dismissAllowingStateLoss();
                timer.cancel();
                finish();
            }
        };
        timer.schedule(task, 5000);
    }

}
