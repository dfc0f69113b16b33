/*
 * Drives the start screen. It cleans and seeds the local greenDAO database, shows the active
 * servers, and turns each button press into a chain of AsyncTasks. Every task hands control to the
 * next from its onPostExecute on the main thread. A press first downloads the server directory
 * (RefreshServersTask) and mirrors it into the Server2 table. It then logs in to the selected
 * server (LoginTask), copies the login config into the SessionState singleton, and runs a
 * follow-up task that loads vehicles, documents or locations and opens the matching screen. On
 * resume, once all permissions are present, initDatabase runs once and startUploadMonitoring
 * either starts the synchronization service for pending uploads or counts open online items per
 * server through SyncVehiclesTask.
 */
package com.dravaria.sepiav3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.dravaria.sepiav3.dbModel.Alternative2Result;
import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.dbModel.Image;
import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;
import com.dravaria.sepiav3.model.Alternative2;
import com.dravaria.sepiav3.model.Alternative2Field;
import com.dravaria.sepiav3.model.AssetCodeEntry;
import com.dravaria.sepiav3.model.Document;
import com.dravaria.sepiav3.model.DocumentList;
import com.dravaria.sepiav3.model.DoneVehicle;
import com.dravaria.sepiav3.model.DoneVehicleList;
import com.dravaria.sepiav3.model.Location;
import com.dravaria.sepiav3.model.LocationList;
import com.dravaria.sepiav3.model.LoginData;
import com.dravaria.sepiav3.model.LoginResponse;
import com.dravaria.sepiav3.model.ServerListResponse;
import com.dravaria.sepiav3.model.ServerResponse;
import com.dravaria.sepiav3.model.Vehicle;
import com.dravaria.sepiav3.model.VehicleList;
import com.dravaria.sepiav3.synchronization.SynchronizationService;

import app.sepia.camera.DialogResultListener;

import logging.Logger;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.alternative2.form.ConfirmDialogFragment;
import app.alternative2.form.NfcUtils;
import app.alternative2.form.SepiaUploader;
import app.alternative2.form.ServerSelectionAdapter;
import app.alternative2.form.SessionState;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

/**
 * Implements DialogResultListener so that ConfirmDialogFragment button presses come back through
 * onDialogResult. They are told apart by the tag the dialog was shown with.
 */
public class WelcomeActivity extends Activity implements
        DialogResultListener {

    // one time initializable stuff
    private SepiaUploader apiClient;
    /**
     * Default shared preferences. initDatabase reads the earlier selected-server keys from them,
     * but only when the Server2 table is still empty.
     */
    private SharedPreferences prefs;
    private Resources resources;
    private ProgressBar progressBar;
    /**
     * Replaced by a new instance on every updateServerList call. findSelected on it decides which
     * server all three buttons work against, and its data-set observer starts a server refresh
     * plus login on each change.
     */
    private ServerSelectionAdapter serverAdapter;
    private ListView serverListView;


    /**
     * The three buttons are disabled together while a chain runs and re-enabled together by
     * whichever step ends it, or by startUploadMonitoring on the next resume.
     */
    private Button addUnitButton;
    private Button vehicleLoginButton;
    private Button documentLoginButton;


    /**
     * Takes the place of serverListView while uploads are pending. refreshState and the upload
     * progress receiver swap the visibility of the two views.
     */
    private TextView uploadProgressText;
    /**
     * Both receivers are created once in initDatabase. Their registration state is tracked by
     * receiversRegistered so that resume and stop can add and remove them without doubling
     * callbacks.
     */
    private BroadcastReceiver uploadProgressReceiver;
    private BroadcastReceiver connectivityReceiver;

    private GoogleApiClient appIndexClient;

    /**
     * Set just before the first permission request. A later onResume that still lacks permissions
     * then shows the explanation dialog instead of requesting again without a word.
     */
    private boolean permissionRequested = false;
    /**
     * Becomes true at the very end of initDatabase. It keeps onResume and
     * onRequestPermissionsResult from repeating the cleanup, the seeding and the receiver
     * creation.
     */
    private boolean dataChecked = false;

    /**
     * hasAllPermissions checks every entry on API 23 and later, and initDatabase is not reached
     * until all four are granted.
     */
    private final static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * These tags are handed to the confirm dialogs and compared again in onDialogResult to route
     * the pressed button.
     */
    private final String GPS_DIALOG_TAG = "CHECK_GPS_DIALOG";
    private final String BACK_DIALOG_TAG = "BACK_DIALOG";
    private final String WELCOME_TAG = "WELCOME";

    /**
     * Set after both receivers are registered in initDatabase or startUploadMonitoring, and
     * cleared in onStop after they are unregistered. startUploadMonitoring registers them only
     * while it is false.
     */
    private boolean receiversRegistered = false;

    /**
     * Non-null while the loading dialog is showing. showProgressDialog reuses it, so repeated
     * calls show a single dialog, and the connectivity receiver skips refreshState while it is
     * set.
     */
    private ProgressDialog progressDialog = null;

    private int pendingCount = 0;

    /**
     * Holds 25051 after the information screen returned that result to request 2505, otherwise -1.
     * reopenLoginIfRequested reads it and resets it.
     */
    private int termsResultCode = -1;

    /**
     * Returns true for every context, so the check in onCreate lets every device through.
     */
    private static boolean isSupported(Context context){
        return true;
    }

    /**
     * Both tags are tested one after the other. A label other than "OK" does nothing for either
     * dialog, and an unknown tag is only logged.
     */
    @Override
    public void onDialogResult(String button, String tag) {
        Logger.log("Button Callback", button + " " + tag);
        // Handling button press for GPS activation
        if (tag.equals(GPS_DIALOG_TAG)){
            if (button.equals("OK")){
                // The data store is given this activity to switch GPS on after the user confirmed
                // the GPS dialog.
                SessionState.getInstance().getDataStore().openGpsSettings(this);
            }
        }
        // Handling BackButton
        if (tag.equals(BACK_DIALOG_TAG)){
            if (button.equals("OK")){
                // Closing the screen is deferred to here, because onKeyDown only shows the
                // confirmation for Back.
                this.finish();
            }
        }
    }

    /**
     * Button click handler for adding a new unit. Checks the preconditions,
     * the selected server and the network connection, refreshes the servers
     * and opens the screen for the new unit.
     *
     * @param view
     *            the clicked button
     */
    public void addNewUnit(View view) {
        // When checkPreconditions returns false nothing else happens in this handler, and no
        // message is shown from here.
        if (SessionState.getInstance().getDataStore().checkPreconditions(this)) {
            // Without a selected server the user gets the no-servers message and no network work
            // starts.
            if (serverAdapter.findSelected() == null){
                NfcUtils.showMessageWithTitle(resources.getString(R.string.servermgmt_welcome_no_servers), this,resources.getString(R.string.general_dialog_title_info));
                return;
            }

            // cancel pending refresh task
            if (refreshTask != null){
                // The refreshTask field holds the SyncVehiclesTask started by refreshState, and
                // cancelling it stops the per-server counting from running beside this chain. A
                // cancelled AsyncTask does not run onPostExecute, so the field keeps its value.
                // The local variable declared below is a separate RefreshServersTask that shadows
                // the field.
                refreshTask.cancel(true);
            }

            // show dialogs depending on internet connectivity
            if (isOnline()){
                // Online path: refresh the server directory, log in, then run the follow-up.
                // Offline, the add-unit screen still opens if the last login allowed adding units.
                Logger.log("WelcomeActivity", "Progress Dialog: openLogin");
                showProgressDialog();
                // Marks the vehicle flow. LoadLocationVehiclesTask and its onPostExecute read this
                // flag to choose getFcList and check type "O" instead of the document variants.
                SessionState.getInstance().setVehicleFlow(true);
                RefreshServersTask refreshTask = new RefreshServersTask();
                // The follow-up has an empty background step. It exists so that its onPostExecute
                // runs on the main thread after a successful "OK" login without terms. It then
                // uses the fresh canAddUnit flag: open the add-unit screen if allowed, otherwise
                // just update the button.
                refreshTask.setFollowUpTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        progressBar.setProgress(100);
                        dismissProgressDialog();
                        addUnitButton.setEnabled(true);
                        vehicleLoginButton.setEnabled(true);
                        documentLoginButton.setEnabled(true);

                        // canAddUnit holds the flag from the most recent login, set by
                        // LoginTask or by SyncVehiclesTask for the selected server.
                        if (SessionState.getInstance().canAddUnit()){
                            dismissProgressDialog();
                            openAddNewUnit();
                        }else {
                            updateLoginButton();
                        }
                    }
                });
                // Disabled before execute so a second tap cannot start a parallel chain. The
                // failure branches of RefreshServersTask and LoginTask, and this follow-up, enable
                // them again.
                addUnitButton.setEnabled(false);
                vehicleLoginButton.setEnabled(false);
                documentLoginButton.setEnabled(false);

                refreshTask.execute();
            }    else {
                // Offline, the canAddUnit flag kept from an earlier login decides. If no login has
                // set it yet, the connection message is shown.
                if (SessionState.getInstance().canAddUnit()){
                    openAddNewUnit();
                }else {
                    NfcUtils.showMessageWithTitle(resources.getString(R.string.alert_message_connection), this,resources.getString(R.string.general_dialog_title_info));
                }
            }
        }
    }

    /**
     * Button-Handler for vehicle login.
     * @param view the clicked button
     */
    public void openLogin(View view) {

        // Unlike addNewUnit, the online check comes first, so offline users get the connection
        // message without checkPreconditions being consulted.
        if (isOnline()) {
            if (!SessionState.getInstance().getDataStore().checkPreconditions(this)) {
                return;
            }

            if (serverAdapter.findSelected() == null){
                NfcUtils.showMessageWithTitle(resources.getString(R.string.servermgmt_welcome_no_servers), this,resources.getString(R.string.general_dialog_title_info));
                return;
            }

            // cancel pending refresh task
            if (refreshTask != null){
                // Cancels the counting SyncVehiclesTask held in the field, as in addNewUnit. The
                // RefreshServersTask below is a new local object.
                refreshTask.cancel(true);
            }

            Logger.log("WelcomeActivity", "Progress Dialog: openLogin");
            showProgressDialog();
            // Vehicle flow. Per-location requests later use getFcList, and locally finished rows
            // are matched with check type "O".
            SessionState.getInstance().setVehicleFlow(true);

            // refresh the servers, log in and load the locations or vehicles afterwards
            RefreshServersTask refreshTask = new RefreshServersTask();
            // Executed by LoginTask only after an "OK" login that carries no terms text, so
            // isAuditor already reflects this server's config here.
            refreshTask.setFollowUpTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    // Auditors get the location flow (location list, then one list per location);
                    // others get one vehicle list for the whole session.
                    if (SessionState.getInstance().isAuditor()) {
                        new LoadLocationsTask().execute();
                    } else {
                        new LoadVehiclesTask().execute();
                    }
                }
            });
            addUnitButton.setEnabled(false);
            vehicleLoginButton.setEnabled(false);
            documentLoginButton.setEnabled(false);
            refreshTask.execute();
        } else {
            NfcUtils.showMessageWithTitle(resources.getString(R.string.alert_message_connection), this,resources.getString(R.string.general_dialog_title_info));
        }
    }

    /**
     * Same chain as openLogin, but for documents. setVehicleFlow(false) makes the location flow
     * request getDocList per location, and non-auditors load the document list. This handler does
     * not call checkPreconditions, and offline it reports through showInfoDialog on the fragment
     * manager instead of showMessageWithTitle.
     */
    public void openLoginDocuments(View view) {
        if (isOnline()) {
            if (serverAdapter.findSelected() == null){
                NfcUtils.showMessageWithTitle(resources.getString(R.string.servermgmt_welcome_no_servers), this,resources.getString(R.string.general_dialog_title_info));
            }   else {
                // cancel pending refresh task
                if (refreshTask != null){
                    refreshTask.cancel(true);
                }

                Logger.log("WelcomeActivity", "Progress Dialog: openLoginDocuments");
                showProgressDialog();
                // Document flow. LoadLocationVehiclesTask sends getDocList and matches locally
                // finished rows with check type "D".
                SessionState.getInstance().setVehicleFlow(false);

                RefreshServersTask refreshTask = new RefreshServersTask();
                refreshTask.setFollowUpTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        if (SessionState.getInstance().isAuditor()) {
                            new LoadLocationsTask().execute();
                        } else {
                            new LoadDocumentsTask().execute();
                        }
                    }
                });
                addUnitButton.setEnabled(false);
                vehicleLoginButton.setEnabled(false);
                documentLoginButton.setEnabled(false);
                refreshTask.execute();
            }
        }   else {
            // A dialog fragment is used here, while the other two handlers use
            // NfcUtils.showMessageWithTitle for the same message.
            NfcUtils.showInfoDialog(resources.getString(R.string.alert_message_connection), this.getFragmentManager(),resources.getString(R.string.general_dialog_title_info));
        }

    }

    /**
     * Logs in to the selected server.
     */
    class LoginTask extends AsyncTask<Void, Void, LoginResponse> {
        @Override
        protected void onPreExecute() {}

        /**
         * Executed from onPostExecute after an "OK" login that carries no terms text. Stays null
         * when no follow-up was handed over by RefreshServersTask.
         */
        private AsyncTask<Void, Void, ?> followUpTask = null;

        /**
         * Returns null on every failure: no unique selected server, a status other than 200, an
         * I/O or parse error, or a response without sepiaConfig. onPostExecute turns any null into
         * a generic error toast.
         */
        @Override
        protected LoginResponse doInBackground(Void... params) {
            Gson jsonParser = new Gson();

            LoginData pm = new LoginData();
            // The same fixed tag id is sent by the per-server login in SyncVehiclesTask.
            pm.tagID = "123456";

            // open greenDao database
            AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getServer2Dao();
            // A new DAO session reads the Server2 rows fresh from the database instead of using
            // the adapter's objects, which may be out of date after a refresh.
            QueryBuilder<Server2> qb = dao.queryBuilder();
            qb.where(Server2Dao.Properties.Selected.eq(true));
            List<Server2> selectedServers = qb.list();

            // Exactly one selected server is required. Zero or several selected rows both end the
            // login with null.
            if (selectedServers.size() != 1){
                Logger.log("Login", "No selected server");
                return null;
            }
            Server2 selectedServer = selectedServers.get(0);

            pm.username = selectedServer.getUsername();
            pm.password = selectedServer.getPassword();
            // getAppVersion sends the versionCode as text, or an empty string if the package
            // lookup failed.
            pm.version = getAppVersion();
            pm.systemVersion = getDeviceInfo();
            pm.language = Locale.getDefault().getLanguage();

            Logger.log("ServerURL", selectedServer.getSrvUrl());
            // The server URL is kept in SessionState before the request is
            // made, so it is set even if the login then fails.
            SessionState.getInstance().setServerUrl(selectedServer.getSrvUrl());
            String loginParasFormat = jsonParser.toJson(pm);

            // The body is a form string: the literal "login&param=" followed by the URL-encoded
            // JSON of LoginData. Example: JSON {"a":"b"} is sent as
            // login&param=%7B%22a%22%3A%22b%22%7D.
            StringBuilder urlParametersBuilder = new StringBuilder();
            urlParametersBuilder.append("login&param=");
            try {
                urlParametersBuilder.append(URLEncoder.encode(loginParasFormat, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                urlParametersBuilder.append(loginParasFormat);
            }

            String urlParameters = urlParametersBuilder.toString();
            HttpURLConnection loginConnection;

            try {
                // the login parameters contain the password, so they are not logged
                Logger.log("Login", "Login: login&param=<hidden>");
                // No request method is set. Asking HttpURLConnection for the output stream makes a
                // default GET request go out as POST.
                loginConnection = apiClient.openUrlConnection(selectedServer.getSrvUrl());
                loginConnection.setDoOutput(true);
                loginConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // getResponseCode on the next lines sends the request and blocks on this
                // background thread until the status line arrives.
                loginConnection.getOutputStream().write(urlParameters.getBytes());


                Gson jsonParser2 = new Gson();
                int responseCode = loginConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK){
                    InputStream responseEntity = loginConnection.getInputStream();
                    InputStreamReader reader = new InputStreamReader(responseEntity);
                    try {
                        // Gson reads straight from the stream. Malformed JSON throws, and the
                        // catch below turns that into a null result.
                        LoginResponse loginResponse = jsonParser2.fromJson(reader, LoginResponse.class);

                        // An empty body makes Gson return null. That case and a body without
                        // sepiaConfig are both treated as a failed login.
                        if (loginResponse == null || loginResponse.sepiaConfig == null){
                            Logger.log("Login", "Response nicht vorhanden. Json leer: " );
                            return null;
                        }   else {
                            Logger.log("Login", "Login erfolgreich." );
                            Logger.log("Login", "tac: " + loginResponse.sepiaConfig.tac);
                            Logger.log("Login", "tac: " + loginResponse.sepiaConfig.tacHtml);

                            // alternatives, auditorComments and assetCodeList are walked without
                            // null checks. A response without one of them throws into the catch
                            // below and counts as a failed login.
                            Iterator<Alternative2> iter = loginResponse.sepiaConfig.alternatives.iterator();
                            while (iter.hasNext()){
                                Alternative2 alternative = iter.next();
                                Logger.log("Login", "Alternative '" + alternative.text + "'" );
                            }

                            for (Alternative2Field field : loginResponse.sepiaConfig.auditorComments){
                                Logger.log("Login", "Comment '" + field.label + "', Type: " + field.type + ", OBJ_TYPE: " + field.objType + ", CHECK_TYPE: " + field.checkType);
                                // Only comment fields of type "S" are expected to carry a list of
                                // selectable values, so only those values are logged.
                                if (field.type.equals("S")){
                                    if (field.values!=null){
                                        Logger.log("Login", "\t" + field.values.size() + " comment values found" );

                                        for (int i=0; i<field.values.size(); i++){
                                            Logger.log("Login", "\t" + field.values.get(i).value + ": " + field.values.get(i).text);
                                        }
                                    }   else {
                                        Logger.log("Login", "\tComment values are null" );
                                    }
                                }
                            }
                            for (AssetCodeEntry entry: loginResponse.sepiaConfig.assetCodeList){
                                Logger.log("Login", "AssetCodeEntry: " + entry.code + " - " + entry.ok+":"+entry.nok + ", " + entry.label + ", " + entry.vinTitleLable);
                            }

                            return loginResponse;
                        }
                    } catch (Exception e) {
                        Logger.log("Response", "No Login Response");
                        return null;
                    }
                }
                else{
                    Logger.log("responseCode", "" + responseCode);
                }

            } catch (MalformedURLException e) {
                Logger.log("Main", e.toString());
            } catch (IOException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            } catch (Exception e){
                String error = e.toString();
                Logger.logError("Main", error);
            }
            return null;
        }

        public void setFollowUpTask(AsyncTask<Void, Void, ?> followUpTask) {
            this.followUpTask = followUpTask;
        }


        /**
         * Runs on the main thread. It copies the config into SessionState, saves the new session
         * id on the selected server, then branches on sepiaConfig.message: "OK" continues the
         * chain, "UPDATE" opens the about screen, and anything else shows an error toast and
         * re-enables the buttons.
         */
        @Override
        protected void onPostExecute(LoginResponse loginResponse) {

            SharedPreferences.Editor editor = prefs.edit();
            if (loginResponse != null) {
                String message = "Response: " + loginResponse.sepiaConfig.message;
                Logger.log("Login ServerOld", message != null ? loginResponse.sepiaConfig.message : "");
                Logger.log("Login ServerOld", "Session Id: " + loginResponse.sepiaConfig.sessionID);
                Logger.log("Login ServerOld", "Response AppURL: " + (loginResponse.sepiaConfig.appURL != null ? loginResponse.sepiaConfig.appURL : ""));
                Logger.log("Login ServerOld:", "Pics duration: " + loginResponse.sepiaConfig.pics_duration);

                SessionState state = SessionState.getInstance();

                state.setAuditor(loginResponse.sepiaConfig.isAuditor);
                // doNotSpy may be missing from the JSON, and a null value is stored as false.
                state.setDoNotSpy(loginResponse.sepiaConfig.doNotSpy != null ? loginResponse.sepiaConfig.doNotSpy : false);
                state.setCanUpdateSent(loginResponse.sepiaConfig.canUpdateSent);
                state.setLocationInfoActive(loginResponse.sepiaConfig.isLocationInfoActive);
                state.setLocAppAssignment(loginResponse.sepiaConfig.locAppAssignment);
                state.setCanAddNewEntries(loginResponse.sepiaConfig.canAddNewEntries);
                state.setListSearchMatchCount(loginResponse.sepiaConfig.listSearchMatchCount);
                state.setPicsDuration(loginResponse.sepiaConfig.pics_duration);
                // LoadDocumentsTask sends the session id kept here. The vehicle and location
                // loaders read it from the Server2 row saved below.
                state.setSessionId(loginResponse.sepiaConfig.sessionID);
                state.setAlternatives(loginResponse.sepiaConfig.alternatives);
                state.setAlternativeFields(loginResponse.sepiaConfig.auditorComments);
                state.setPicCodes(loginResponse.sepiaConfig.picCodeList);

                state.setAssetCodes(loginResponse.sepiaConfig.assetCodeList);
                state.setCanAddUnit(loginResponse.sepiaConfig.canAddUnit);
                state.setAddUnitTitle(loginResponse.sepiaConfig.addUnitTitle);

                // The list is stored only when present. A null list leaves whatever an earlier
                // login put into SessionState.
                if (loginResponse.sepiaConfig.vehicleNotHereCIList != null) {
                    state.setCheckInReasons(loginResponse.sepiaConfig.vehicleNotHereCIList);
                    for (String s : loginResponse.sepiaConfig.vehicleNotHereCIList) {
                        Logger.log("NotHereCiList", s);
                    }
                }

                state.setFloorcheckReasons(loginResponse.sepiaConfig.vehicleNotHereFCList);
                state.setDocumentReasons(loginResponse.sepiaConfig.cDocList);
                state.setAppUrl(loginResponse.sepiaConfig.appURL != null ? loginResponse.sepiaConfig.appURL : "");


                // The selected server is queried again rather than reused from doInBackground.
                // get(0) needs at least one selected row to still exist.
                AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                        .getDaoMaster().newSession().getServer2Dao();
                QueryBuilder<Server2> qb = dao.queryBuilder();
                qb.where(Server2Dao.Properties.Selected.eq(true));
                List<Server2> selectedServers = qb.list();
                Server2 selectedServer = selectedServers.get(0);

                // Saving the session id and login time lets the vehicle, location and per-location
                // tasks read the session from the database.
                selectedServer.setSessionId(loginResponse.sepiaConfig.sessionID);
                selectedServer.setLastLogin(new Date());
                dao.save(selectedServer);

                if (loginResponse.sepiaConfig.ciTitle != null) {
                    state.setCheckInTitle(loginResponse.sepiaConfig.ciTitle);
                    Logger.log("CheckIn TITLE", loginResponse.sepiaConfig.ciTitle);
                }
                Logger.log("Floorcheck TITLE", loginResponse.sepiaConfig.fcTitle != null ? loginResponse.sepiaConfig.fcTitle : "nix da");
                if (loginResponse.sepiaConfig.fcTitle != null) {
                    state.setFloorcheckTitle(loginResponse.sepiaConfig.fcTitle);
                }

                state.setNfcUsed(loginResponse.sepiaConfig.useNfc);

                editor.commit();

                // Shows or hides the add-unit button according to the canAddUnit flag just stored.
                updateLoginButton();

                //set progress bar 33%
                progressBar.setProgress(33);

                // The message string decides the next step of the chain. Only "OK" can reach the
                // follow-up task.
                if (loginResponse.sepiaConfig.message.equals("OK")) {
                    // With terms text the chain pauses. The information screen opens with request
                    // code 2505, and onActivityResult keeps result 25051, so
                    // reopenLoginIfRequested reruns openLogin after the next refresh. The buttons
                    // stay disabled until startUploadMonitoring enables them on resume.
                    if (loginResponse.sepiaConfig.tac != null) {
                        dismissProgressDialog();
                        progressBar.setProgress(0);
                        Intent tacIntent = new Intent(WelcomeActivity.this,
                                InformationDisplayActivity.class);
                        tacIntent.putExtra("tac", loginResponse.sepiaConfig.tac);
                        tacIntent.putExtra("tacHtml", loginResponse.sepiaConfig.tacHtml);
                        startActivityForResult(tacIntent, 2505);
                    }   else {
                        // Without a follow-up the chain ends here with the progress bar full. The
                        // buttons are not re-enabled on this path.
                        if (followUpTask != null) {
                            followUpTask.execute();
                        }
                        else {
                            dismissProgressDialog();
                            progressBar.setProgress(100);
                        }
                    }
                } else if (loginResponse.sepiaConfig.message.equals("UPDATE")) {
                    // The buttons stay disabled in this branch. startUploadMonitoring enables them
                    // again when this screen resumes after the about screen.
                    dismissProgressDialog();

                    Toast t = Toast
                            .makeText(getApplicationContext(),"Update verfügbar", Toast.LENGTH_SHORT);
                    t.show();
                    openAbout();
                } else {
                    dismissProgressDialog();
                    Logger.log("ERROR", "Fehler bei der Anmeldung :" + loginResponse.sepiaConfig.message);
                    Toast t = Toast
                            .makeText(getApplicationContext(),resources
                                    .getString(R.string.welcome_toast_login_error)
                                    + loginResponse.sepiaConfig.message, Toast.LENGTH_SHORT);
                    t.show();
                    progressBar.setProgress(0);
                    addUnitButton.setEnabled(true);
                    vehicleLoginButton.setEnabled(true);
                    documentLoginButton.setEnabled(true);

                    // A password error also offers to correct the stored credentials and retry.
                    if ("ERROR-PW".equals(loginResponse.sepiaConfig.message)){
                        showInvalidCredentialsDialog();
                    }
                }
            } else {
                // A null result covers every failure from doInBackground. The progress bar keeps
                // the value 10 that RefreshServersTask set before the login.
                dismissProgressDialog();
                Toast t = Toast
                        .makeText(getApplicationContext(),
                                resources.getString(R.string.welcome_toast_login_error),
                                Toast.LENGTH_SHORT);
                t.show();
                addUnitButton.setEnabled(true);
                vehicleLoginButton.setEnabled(true);
                documentLoginButton.setEnabled(true);
            }
        }

    }


    /**
     * Shows a dialog to change the credentials of the selected server and to retry the login.
     * @return always false
     */
    public boolean showInvalidCredentialsDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        //set dialog view from layout including a password and username field
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Reached from the ERROR-PW branch of LoginTask, which has just logged in against the
        // server that findSelected returns.
        Server2 currentServer = serverAdapter.findSelected();
        String srvTxt = currentServer.getSrvTxt();
        String srvUrl  = currentServer.getSrvUrl();
        SharedPreferences settings = getSharedPreferences("ServerData", 0);
        String storedUsername = currentServer.getUsername();
        String storedPassword = currentServer.getPassword();


        final EditText usernameInput = new EditText(this);
        usernameInput.setHint("User");
        usernameInput.setText(storedUsername);
        layout.addView(usernameInput);

        final EditText passwordInput = new EditText(this);
        passwordInput.setHint("Password");
        // The password variation masks the typed characters. The stored password is still filled
        // in as the starting text.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setText(storedPassword);
        layout.addView(passwordInput);

        // set title
        alert.setTitle(getString(R.string.welcome_invalid_credentials) + srvTxt);
        alert.setMessage(getString(R.string.welcome_alter_credentials));

        alert.setView(layout);

        // save the entered credentials and retry the login
        alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            // Retry stores the edited credentials on the selected Server2 row, then simulates a
            // tap on the vehicle login button. openLogin therefore runs the whole refresh and
            // login chain again, in the vehicle flow even when documents were requested.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Server2 currentServer = serverAdapter.findSelected();
                currentServer.setUsername(usernameInput.getText().toString());
                currentServer.setPassword(passwordInput.getText().toString());
                ((SepiaApplication) getApplication()).getDaoMaster().newSession().getServer2Dao()
                        .save(currentServer);
                View vehicleLoginButton = findViewById(R.id.vehicleLoginBtn);
                vehicleLoginButton.performClick();
            }

        });

        // set negative button
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog. The buttons were already re-enabled by LoginTask's
            // error branch.
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });

        alert.create().show();
        return false;
    }

    /**
     * Example: manufacturer "M" and model "X1" on API 28 give "M X1, API 28", which is sent as
     * systemVersion in every login.
     */
    private String getDeviceInfo(){
        return Build.MANUFACTURER + " " + Build.MODEL + ", API " + android.os.Build.VERSION.SDK_INT;
    }


    /**
     * Non-auditor vehicle flow. It fetches one getFcList for the session, flags entries already
     * handled on the device, stores the list in SessionState and opens FloorcheckActivity. It is
     * started from openLogin's follow-up after an "OK" login.
     */
    class LoadVehiclesTask extends AsyncTask<Void, Void, VehicleList> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected VehicleList doInBackground(Void... params) {

            // open greenDao database
            AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getServer2Dao();
            QueryBuilder<Server2> qb = dao.queryBuilder();
            qb.where(Server2Dao.Properties.Selected.eq(true));
            List<Server2> selectedServers = qb.list();
            // get(0) needs a selected server. LoginTask has just saved the session id on that row.
            Server2 selectedServer = selectedServers.get(0);

            StringBuilder urlParametersBuilder = new StringBuilder();
            // Example: with session id S1 the body is getFcList&sessionId=S1. The session id is
            // appended without URL encoding.
            urlParametersBuilder.append("getFcList").append("&sessionId=").append(selectedServer.getSessionId());
            String urlParameters = urlParametersBuilder.toString();
            try {
                HttpURLConnection conn = apiClient.openUrlConnection(selectedServer.getSrvUrl());
                // Unlike the login, the method is set explicitly before the body is written.
                conn.setRequestMethod("POST");
                Logger.log("floorcheck", conn.getRequestMethod());
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                conn.getOutputStream().write(urlParameters.getBytes());

                Gson jsonParser2 = new Gson();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK){
                    InputStream responseEntity = conn.getInputStream();
                    InputStreamReader reader = new InputStreamReader(responseEntity);
                    VehicleList serverResponse = null;
                    try {
                        serverResponse = jsonParser2.fromJson(reader, VehicleList.class);
                        // If Gson returns null or the list field is null, the size call throws and
                        // the catch turns the result into null.
                        Logger.log("floorcheck", "vehicle list size: " + serverResponse.vehicles.size());
                    } catch (Exception e) {
                        Logger.log("Error server Response", responseEntity.toString());
                        e.printStackTrace();
                        serverResponse = null;
                    }

                    return serverResponse;
                }
            } catch (MalformedURLException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            } catch (IOException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            }
            return null;
        }

        /**
         * Runs even when the download failed. FloorcheckActivity then starts with a null vehicle
         * list in SessionState.
         */
        @Override
        protected void onPostExecute(VehicleList vehicleList) {

            // try to refine vehicles based on db
            // open greenDao database
            AbstractDao<FloorcheckVehicle, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getFloorcheckVehicleDao();
            QueryBuilder<FloorcheckVehicle> qb = dao.queryBuilder();
            // A local row matches when it is ready to sync or complete and its check type is not
            // "D"; document rows never count here.
            qb.where(qb.or(
                    FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC),
                    FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.COMPLETE)),
                    FloorcheckVehicleDao.Properties.CheckType.notEq("D")
            );

            List<FloorcheckVehicle> dbVehicles = qb.list();
            // Each server entry is compared with every local row by oid against object id.
            // Example: 20 entries against 5 local rows take 100 comparisons.
            if (vehicleList != null && vehicleList.vehicles.size() > 0) {
                System.out.println("Vehicle List: " + vehicleList.vehicles.size());
                Iterator<Vehicle> iter = vehicleList.vehicles.iterator();
                // change status of vehicle if already checked
                while (iter.hasNext()) {
                    Vehicle v = iter.next();
                    Logger.log("VEHICLE_LIST","OID: " + v.oid +
                        ", FGNR: " + v.fgnr + ", DESC: " + v.desc +
                                ", Num_pic" + v.num_pic + ", Pic_txt " + v.pic_txt + ", Pic_req " + v.pic_req);

                    Iterator<FloorcheckVehicle> dbIter = dbVehicles.iterator();
                    while (dbIter.hasNext()){
                        FloorcheckVehicle dbV = dbIter.next();
                        // status 1 is what marks an entry as already checked for the list screen.
                        // Several matching rows just set it again.
                        if (v.oid.equals(dbV.getObjectId())){
                            v.status = 1;
                        }
                    }
                }
            } else {
                System.out.println("Vehicle List leer ");
            }
            // dismiss progress dialog and switch to vehicle list

            SessionState.getInstance().setFcLocOid(0);
            // The previous done list and last-update value are reset so the next screen works only
            // from this download.
            SessionState.getInstance().setVehicles(vehicleList);
            SessionState.getInstance().setDoneVehicles(null);
            progressBar.setProgress(100);
            dismissProgressDialog();
            Intent listIntent = new Intent(WelcomeActivity.this,
                    FloorcheckActivity.class);
            startActivity(listIntent);
        }
    }

    /**
     * First step of the auditor flow, used by both vehicle and document logins. It loads the
     * location list for the session and hands it to LoadLocationVehiclesTask. isVehicleFlow decides
     * later which list is fetched per location.
     */
    class LoadLocationsTask extends AsyncTask<Void, Void, LocationList> {

        private Server2 server;

        /**
         * The selected server is read again from the database. Its session id was saved by
         * LoginTask moments before.
         */
        @Override
        protected LocationList doInBackground(Void... params) {

            // open greenDao database
            AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getServer2Dao();
            QueryBuilder<Server2> qb = dao.queryBuilder();
            qb.where(Server2Dao.Properties.Selected.eq(true));
            List<Server2> selectedServers = qb.list();
            server = selectedServers.get(0);


            StringBuilder urlParametersBuilder = new StringBuilder();
            // Example: session S1 gives the body getFcLocList&sessionId=S1.
            urlParametersBuilder.append("getFcLocList").append("&sessionId=").append(server.getSessionId());
            String urlParameters = urlParametersBuilder.toString();
            try {
                HttpURLConnection conn = apiClient.openUrlConnection(server.getSrvUrl());
                conn.setRequestMethod("POST");
                Logger.log("locationlist", conn.getRequestMethod());
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                conn.getOutputStream().write(urlParameters.getBytes());

                Gson jsonParser2 = new Gson();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseEntity = conn.getInputStream();
                    InputStreamReader reader = new InputStreamReader(responseEntity);
                    LocationList serverResponse = null;
                    try {
                        serverResponse = jsonParser2.fromJson(reader, LocationList.class);
                        Logger.log("locationlist", "location list size: " + serverResponse.locations.size());
                    } catch (Exception e) {
                        Logger.log("Error server Response", responseEntity.toString());
                        e.printStackTrace();
                        serverResponse = null;
                    }

                    return serverResponse;
                }


            } catch (MalformedURLException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            } catch (IOException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            }
            return null;
        }


        /**
         * This task does not end the chain. It stores the list, even when it is null, moves the
         * bar to 80 and starts the per-location download with it.
         */
        @Override
        protected void onPostExecute(LocationList locationList) {
            if (locationList != null && locationList.locations.size() > 0) {
                System.out.println("Location list contains " + locationList.locations.size() + " locations.");
            } else {
                System.out.println("Location list is empty!");
            }

            SessionState.getInstance().setLocations(locationList);

            progressBar.setProgress(80);
            new LoadLocationVehiclesTask().execute(locationList);
        }
    }



    /**
     * Loads list of all documents from server
     */
    class LoadDocumentsTask extends AsyncTask<Void, Void, DocumentList> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Takes the session id from SessionState (getSessionId, set by LoginTask), and the
         * connection from openServerConnection instead of the selected server's URL.
         */
        @Override
        protected DocumentList doInBackground(Void... params) {

            StringBuilder urlParametersBuilder = new StringBuilder();
            // Example: session S1 gives the body getDocList&sessionId=S1.
            urlParametersBuilder.append("getDocList").append("&sessionId=").append(SessionState.getInstance().getSessionId());
            String urlParameters = urlParametersBuilder.toString();
            try {
                HttpURLConnection conn = apiClient.openServerConnection();
                conn.setRequestMethod("POST");
                Logger.log("DocumentList", conn.getRequestMethod());
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                conn.getOutputStream().write(urlParameters.getBytes());

                Gson jsonParser2 = new Gson();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK){
                    InputStream responseEntity = conn.getInputStream();
                    InputStreamReader reader = new InputStreamReader(responseEntity);
                    DocumentList serverResponse = null;
                    try {
                        serverResponse = jsonParser2.fromJson(reader, DocumentList.class);
                        Logger.log("Document list size", ""+serverResponse.documents.size());
                    } catch (Exception e) {
                        Logger.log("Error server Response", responseEntity.toString());
                        e.printStackTrace();
                        serverResponse = null;
                    }


                    return serverResponse;
                }


            } catch (MalformedURLException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            } catch (IOException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            }
            return null;
        }

        /**
         * The document screen opens even with a null list, after the bar is set to 60 rather than
         * 100.
         */
        @Override
        protected void onPostExecute(DocumentList documentList) {
            if (documentList!= null &&
                    documentList.documents.size() > 0) {
                System.out.println("Document List: " + documentList.documents.size());

                for (Document d: documentList.documents){
                    System.out.println("OID: " + d.oid + ", FGNR: " + d.fgnr + ", DESC: "+d.desc);
                }
            } else {
                System.out.println("Document List leer ");
            }
            progressBar.setProgress(60);
            SessionState.getInstance().setDocuments(documentList);

            dismissProgressDialog();
            Intent listIntent = new Intent(WelcomeActivity.this,
                    DocumentCheck.class);
            startActivity(listIntent);
        }
    }

    /**
     * Second step of the auditor flow. For each location it requests that location's list and
     * caches it in SessionState's vehicle cache, keyed by fc_loc_oid. Then it flags entries
     * handled on the device and either loads the done lists or opens FloorcheckLocationsActivity.
     */
    class LoadLocationVehiclesTask extends AsyncTask<LocationList, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(LocationList... params) {
            // get server object for connection
            AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getServer2Dao();
            QueryBuilder<Server2> qb = dao.queryBuilder();
            qb.where(Server2Dao.Properties.Selected.eq(true));
            List<Server2> selectedServers = qb.list();
            Server2 selectedServer = selectedServers.get(0);

            // params[0] is the list from LoadLocationsTask. Each location costs one request, made
            // one after another on this background thread.
            // A failed location request hands on null, which gives no location to load.
            Iterator<Location> iter = params[0] == null ? new ArrayList<Location>().iterator() : params[0].locations.iterator();
            while (iter.hasNext()) {
                Location l = iter.next();

                String urlParameters;
                // Example: location oid 7 and session S1 give getFcList&fc_loc_oid=7&sessionId=S1
                // in the vehicle flow. The document flow sends getDocList with the same
                // parameters, and its answer is also parsed as a VehicleList.
                if (SessionState.getInstance().isVehicleFlow()){
                    urlParameters = "getFcList" + "&fc_loc_oid=" + l.fc_loc_oid + "&sessionId=" + selectedServer.getSessionId();
                }
                else {
                    urlParameters = "getDocList" + "&fc_loc_oid=" + l.fc_loc_oid + "&sessionId=" + selectedServer.getSessionId();
                }
                try {
                    // A new SepiaUploader is created for each location instead of reusing
                    // apiClient.
                    HttpURLConnection conn = new SepiaUploader(WelcomeActivity.this).openUrlConnection(selectedServer.getSrvUrl());
                    conn.setRequestMethod("POST");
                    Logger.log("floorcheck", conn.getRequestMethod() + " " + selectedServer.getSrvUrl() + urlParameters);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    conn.getOutputStream().write(urlParameters.getBytes());

                    Gson jsonParser2 = new Gson();
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream responseEntity = conn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(responseEntity);
                        VehicleList serverResponse = null;
                        try {
                            serverResponse = jsonParser2.fromJson(reader, VehicleList.class);
                            // A location whose request fails or whose answer cannot be parsed gets
                            // no new cache entry. This task puts entries without clearing the
                            // cache first.
                            Logger.log("floorcheck", "vehicle list size: " + serverResponse.vehicles.size());

                            // one vehicle list per location
                            SessionState.getInstance().getVehiclesCache().put(l.fc_loc_oid, serverResponse);
                        } catch (Exception e) {
                            Logger.log("Error server Response", responseEntity.toString());
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    String error = e.toString();
                    Logger.logError("Main", error);
                } catch (IOException e) {
                    String error = e.toString();
                    Logger.logError("Main", error);
                }
            }

            return null;
        }

        /**
         * Local rows that are ready to sync are matched with check type "O" in the vehicle flow
         * and "D" in the document flow. Two conditions passed to where are joined with AND.
         */
        @Override
        protected void onPostExecute(Void params) {
            // try to refine vehicles based on db
            // open greenDao database
            AbstractDao<FloorcheckVehicle, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getFloorcheckVehicleDao();
            QueryBuilder<FloorcheckVehicle> qb = dao.queryBuilder();
            if (SessionState.getInstance().isVehicleFlow()) {
                qb.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC),
                        FloorcheckVehicleDao.Properties.CheckType.eq("O"));
            }   else {
                qb.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC),
                        FloorcheckVehicleDao.Properties.CheckType.eq("D"));
            }
            List<FloorcheckVehicle> dbVehicles = qb.list();

            // Walks every list held in the cache and sets status 1 on entries whose oid matches a
            // matching local row.
            Iterator<VehicleList> mapIter = SessionState.getInstance().getVehiclesCache().values().iterator();

            while (mapIter.hasNext()) {

                VehicleList vehicleList = mapIter.next();
                if (vehicleList != null && vehicleList.vehicles.size() > 0) {
                    System.out.println("Vehicle List: " + vehicleList.vehicles.size());


                    Iterator<Vehicle> iter = vehicleList.vehicles.iterator();
                    // change status of vehicle if already checked
                    while (iter.hasNext()) {
                        Vehicle v = iter.next();
                        Logger.log("VEHICLE_LIST", "OID: " + v.oid +
                                ", FGNR: " + v.fgnr + ", DESC: " + v.desc +
                                ", Num_pic" + v.num_pic + ", Pic_txt " + v.pic_txt + ", Pic_req " + v.pic_req +
                                ", OBJ_TYPE: " + v.obj_type);

                        Iterator<FloorcheckVehicle> dbIter = dbVehicles.iterator();
                        while (dbIter.hasNext()) {
                            FloorcheckVehicle dbV = dbIter.next();
                            if (v.oid.equals(dbV.getObjectId())) {
                                v.status = 1;
                            }
                        }
                    }
                } else {
                    System.out.println("Vehicle List leer ");
                }
            }

            // load additional done items for current locations
            if (SessionState.getInstance().canUpdateSent() && SessionState.getInstance().isVehicleFlow()){
                // Only the vehicle flow with canUpdateSent loads the done lists
                // before the locations screen opens. Every other case opens it directly.
                new LoadDoneVehiclesTask().execute(SessionState.getInstance().getLocations());
            }   else {
                dismissProgressDialog();
                Intent listIntent = new Intent(WelcomeActivity.this,
                        FloorcheckLocationsActivity.class);
                startActivity(listIntent);
            }




        }
    }

    /**
     * Optional third step of the auditor vehicle flow. It fetches getFcDoneList per location into
     * SessionState's done cache, sets status 1 on done entries that also exist on the device as
     * ready to sync, then opens FloorcheckLocationsActivity.
     */
    class LoadDoneVehiclesTask extends AsyncTask<LocationList, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Uses the location list kept in SessionState by LoadLocationsTask, and the session id
         * saved on the selected server by LoginTask.
         */
        @Override
        protected Void doInBackground(LocationList... params) {
            // get server object for connection
            AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getServer2Dao();
            QueryBuilder<Server2> qb = dao.queryBuilder();
            qb.where(Server2Dao.Properties.Selected.eq(true));
            List<Server2> selectedServers = qb.list();
            Server2 selectedServer = selectedServers.get(0);

            // A failed location request hands on null, which gives no location to load.
            Iterator<Location> iter = params[0] == null ? new ArrayList<Location>().iterator() : params[0].locations.iterator();
            while (iter.hasNext()) {
                Location l = iter.next();

                // Example: location 7 and session S1 give getFcDoneList&fc_loc_oid=7&sessionId=S1.
                // As with the other lists, the values are not URL-encoded.
                String urlParameters = "getFcDoneList" + "&fc_loc_oid=" + l.fc_loc_oid + "&sessionId=" + selectedServer.getSessionId();
                // load list of done vehicles for this location

                try {
                    HttpURLConnection conn = new SepiaUploader(WelcomeActivity.this).openUrlConnection(selectedServer.getSrvUrl());
                    conn.setRequestMethod("POST");
                    Logger.log("floorcheckDone", conn.getRequestMethod() + " " + selectedServer.getSrvUrl() + urlParameters);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    conn.getOutputStream().write(urlParameters.getBytes());

                    Gson jsonParser2 = new Gson();
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream responseEntity = conn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(responseEntity);
                        DoneVehicleList serverResponse = null;
                        try {
                            serverResponse = jsonParser2.fromJson(reader, DoneVehicleList.class);
                            Logger.log("floorcheck", "vehicle done list size: " + serverResponse.vehicles.size());

                            // one done list per location
                            SessionState.getInstance().getDoneCache().put(l.fc_loc_oid, serverResponse);
                        } catch (Exception e) {
                            Logger.log("Error server Response", responseEntity.toString());
                            e.printStackTrace();
                        }

                    }
                } catch (MalformedURLException e) {
                    String error = e.toString();
                    Logger.logError("Main", error);
                } catch (IOException e) {
                    String error = e.toString();
                    Logger.logError("Main", error);
                }


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            // try to refine vehicles based on db
            // open greenDao database
            AbstractDao<FloorcheckVehicle, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getFloorcheckVehicleDao();
            QueryBuilder<FloorcheckVehicle> qb = dao.queryBuilder();

            // Local rows that are ready to sync and of any check type except "D" are compared with
            // the done entries.
            qb.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC),
                    FloorcheckVehicleDao.Properties.CheckType.notEq("D"));

            List<FloorcheckVehicle> dbVehicles = qb.list();

            // Change status of those that are found already done to done
            Iterator<DoneVehicleList> mapIter = SessionState.getInstance().getDoneCache().values().iterator();

            while (mapIter.hasNext()) {

                DoneVehicleList vehicleList = mapIter.next();
                if (vehicleList != null && vehicleList.vehicles.size() > 0) {
                    System.out.println("Vehicle List: " + vehicleList.vehicles.size());


                    Iterator<DoneVehicle> iter = vehicleList.vehicles.iterator();
                    // change status of vehicle if already checked
                    while (iter.hasNext()) {
                        DoneVehicle v = iter.next();
                        Logger.log("DONE VEHICLE_LIST", "OID: " + v.oid +
                                ", FGNR: " + v.fgnr + ", DESC: " + v.desc +
                                ", noOk: " + v.nokResult );
                        Iterator<FloorcheckVehicle> dbIter = dbVehicles.iterator();
                        while (dbIter.hasNext()) {
                            FloorcheckVehicle dbV = dbIter.next();
                            if (v.oid.equals(dbV.getObjectId())) {
                                v.status = 1;
                            }
                        }
                    }
                } else {
                    System.out.println("Vehicle List leer ");
                }
            }
            // End of the auditor vehicle chain. The dialog is dismissed before the locations
            // screen starts, and the buttons stay disabled until the next resume.
            dismissProgressDialog();
            Intent listIntent = new Intent(WelcomeActivity.this,
                    FloorcheckLocationsActivity.class);
            startActivity(listIntent);

        }
    }


    /**
     * Holds the SyncVehiclesTask started by refreshState. The login buttons cancel it before
     * starting their own chain, and its onPostExecute sets the field back to null.
     */
    private SyncVehiclesTask refreshTask = null;

    /**
     * First step of every chain. It downloads the server directory, mirrors it into the Server2
     * table in one transaction, then either logs in (LoginTask, with the follow-up handed on) or,
     * with skipRefresh, runs the follow-up directly. A failed download ends the chain.
     */
    class RefreshServersTask extends AsyncTask<Void, Void, ServerListResponse> {
        /**
         * When true the follow-up runs without LoginTask. The directory is still downloaded and
         * applied. refreshState sets it before counting, because SyncVehiclesTask logs in to each
         * server itself.
         */
        private boolean skipRefresh = false;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Passed on to LoginTask, or run directly when skipRefresh is set. Without one, the chain
         * stops after the database update.
         */
        private AsyncTask<Void, Void, ?> followUpTask = null;

        @Override
        protected ServerListResponse doInBackground(Void... params) {
            try {
                // The directory is fetched with a plain request to the address of the setting
                // SEPIA_DIRECTORY_URL (by default the public directory). No credentials or session
                // id are sent.
                HttpURLConnection connection = apiClient.openUrlConnection(
                        prefs.getString("SEPIA_DIRECTORY_URL", "https://www.server-list.example/app/SRVLIST"));

                Gson jsonParser2 = new Gson();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK){
                    InputStream responseEntity = connection.getInputStream();
                    InputStreamReader reader = new InputStreamReader(responseEntity);
                    ServerListResponse serverResponse = null;
                    try {
                        serverResponse = jsonParser2.fromJson(reader, ServerListResponse.class);
                        // An empty body or a body without servers is treated like a failed
                        // download.
                        if (serverResponse == null || serverResponse.servers == null){
                            Logger.log("Servers", "Response nicht vorhanden. Json leer: " );
                            return null;
                        }
                    } catch (Exception e) {
                        // The second parse uses the same reader the failed attempt already read
                        // from, and it serves only to log a server message. The result is null
                        // either way, and an exception here is caught by the outer handlers.
                        Logger.log("Response", "No Servers Response");
                        serverResponse = null;
                        ServerResponse innerServResp = null;
                        innerServResp = jsonParser2.fromJson(reader, ServerResponse.class);

                        if (innerServResp!=null && innerServResp.response!=null){
                            Logger.log("Response", innerServResp.response);
                        }
                    }
                    return serverResponse;
                }
                else{
                    Logger.log("responseCode", ""+responseCode);
                }

            } catch (MalformedURLException e){
                Logger.log("Main", e.toString());
            } catch (IOException e) {
                String error = e.toString();
                Logger.logError("Main", error);
            } catch (Exception e){
                String error = e.toString();
                Logger.logError("Main", error);
            }
            return null;
        }


        public void setFollowUpTask(AsyncTask<Void, Void, ?> followUpTask) {
            this.followUpTask = followUpTask;
        }

        @Override
        protected void onPostExecute(ServerListResponse serverListResponse) {
            // A failed download ends the chain: the toast is shown, the buttons are enabled, the
            // dialog goes away and no login is attempted, so the follow-up never runs.
            if (serverListResponse == null){
                Logger.log("ERROR", "Fehler beim aktualiseren der Server");
                Toast t = Toast.makeText(getApplicationContext(), resources.getString(R.string.alert_message_connection), Toast.LENGTH_SHORT);
                t.show();
                progressBar.setProgress(0);
                addUnitButton.setEnabled(true);
                vehicleLoginButton.setEnabled(true);
                documentLoginButton.setEnabled(true);
                dismissProgressDialog();
            }   else {
                Logger.log("Refresh", "Downloaded " + serverListResponse.servers.size() + " servers.");


                // One session serves the vehicle, image and server DAOs, so all changes below
                // share one database transaction.
                DaoSession session = ((SepiaApplication) getApplication()).getDaoMaster().newSession();
                AbstractDao<FloorcheckVehicle, Long> dao = session.getFloorcheckVehicleDao();
                AbstractDao<Image, Long> imgDao = session.getImageDao();

                AbstractDao<Server2, Long> serverDao = session.getServer2Dao();
                Database db = session.getDatabase();
                // On any exception the transaction ends without setTransactionSuccessful, so
                // nothing is kept. The exception is then rethrown from onPostExecute.
                db.beginTransaction();
                try {
                    QueryBuilder<Server2> qb = serverDao.queryBuilder();
                    // A copy of the local rows is taken before any delete, so the update loop
                    // below still walks the full original list.
                    List<Server2> serverList = new ArrayList<Server2>(qb.list());

                    // delete servers that are not listed in serverList response
                    Iterator<Server2> localListIter = serverList.iterator();
                    while (localListIter.hasNext()) {
                        Server2 localServer = (Server2) localListIter.next();
                        boolean serverFound = false;
                        Iterator<ServerListResponse.ServerListEntry> remoteListIter = serverListResponse.servers.iterator();
                        while (remoteListIter.hasNext()) {
                            ServerListResponse.ServerListEntry remoteServer = (ServerListResponse.ServerListEntry) remoteListIter.next();
                            // Servers are matched by srvId. Example: local ids A and B against
                            // remote ids B and C delete A with its vehicles and images, update B
                            // and insert C.
                            if (localServer.getSrvId().equals(remoteServer.serverId)) {
                                serverFound = true;
                            }
                        }
                        if (!serverFound) {
                            Logger.log("Refresh", "Deleting server " + localServer.getSrvId() + ", " + localServer.getSrvTxt());

                            // delete all checked vehicles and images on this server
                            QueryBuilder<FloorcheckVehicle> qb2 = dao.queryBuilder();
                            // The vehicles to delete are selected by the row's getServerId, while
                            // the match above compares getSrvId. Each vehicle's images are deleted
                            // before the vehicle itself.
                            qb2.where(FloorcheckVehicleDao.Properties.ServerId.eq(localServer.getServerId()));
                            List<FloorcheckVehicle> vehicleList = qb2.list();
                            Iterator<FloorcheckVehicle> dbVehicleIter = vehicleList.iterator();
                            while (dbVehicleIter.hasNext()) {
                                FloorcheckVehicle vehicle = dbVehicleIter.next();
                                Iterator<Image> imageIter = vehicle.getImages().iterator();
                                while (imageIter.hasNext()) {
                                    Image image = imageIter.next();
                                    imgDao.delete(image);
                                }
                                dao.delete(vehicle);
                            }
                            // The server row is removed last, after everything selected for it.
                            serverDao.delete(localServer);
                        }
                    }

                    // update or insert servers in local list
                    Iterator<ServerListResponse.ServerListEntry> remoteListIter = serverListResponse.servers.iterator();
                    while (remoteListIter.hasNext()) {
                        ServerListResponse.ServerListEntry remoteServer = (ServerListResponse.ServerListEntry) remoteListIter.next();
                        boolean serverFound = false;

                        localListIter = serverList.iterator();
                        while (localListIter.hasNext()) {
                            Server2 localServer = (Server2) localListIter.next();

                            // A local row with a matching id gets the remote text and URL. A
                            // change is only logged, not otherwise treated.
                            if (remoteServer.serverId.equals(localServer.getSrvId())) {
                                serverFound = true;
                                if (!localServer.getSrvTxt().equals(remoteServer.serverTxt) || !localServer.getSrvUrl().equals(remoteServer.serverUrl))
                                    Logger.log("Refresh", "Updating server " + localServer.getSrvId() + " from " + localServer.getSrvTxt() + " (" + localServer.getSrvUrl() + ")" + " to " + remoteServer.serverTxt + "(" + remoteServer.serverUrl + ")");
                                else {
                                    Logger.log("Refresh", "Leaving server unchanged. " + localServer.getSrvId() + ", " + localServer.getSrvTxt() + ", " + localServer.getSrvUrl());
                                }

                                // only set server to is configured if it has both a username and a password
                                if (localServer.getUsername() != null && localServer.getUsername().length() > 0
                                        && localServer.getPassword() != null && localServer.getPassword().length() > 0){
                                    // Recomputed on every refresh from the stored credentials.
                                    // Clearing a username or password therefore unconfigures the
                                    // server at the next refresh.
                                    localServer.setConfigured(true);
                                }   else {
                                    localServer.setConfigured(false);
                                }

                                // update server text and url
                                localServer.setSrvTxt(remoteServer.serverTxt);
                                localServer.setSrvUrl(remoteServer.serverUrl);

                                serverDao.save(localServer);
                                // Only the first local row with this id is updated. Later rows
                                // with the same id are left as they are.
                                break;
                            }
                        }

                        if (!serverFound) {
                            Logger.log("Refresh", "Added new server " + remoteServer.serverId + ", " + remoteServer.serverTxt + "(" + remoteServer.serverUrl + ")");
                            // New rows get empty username and password, so the next refresh marks
                            // them unconfigured. The false flags, the empty string and -1 are
                            // passed positionally to the Server2 constructor.
                            Server2 newServer = new Server2(null,
                                    remoteServer.serverId, remoteServer.serverTxt,
                                    remoteServer.serverUrl, "","",
                                    false, false, false, "", null, -1);

                            // new servers remain not configured until user adds username and password manually
                            serverDao.save(newServer);
                        }
                    }

                    // Ending after setTransactionSuccessful commits every delete, update and
                    // insert at once.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (Exception e) {
                    db.endTransaction();
                    throw e;
                }

                // Without a follow-up, refreshing stops at progress 0. With one, progress 10 marks
                // the start of the login.
                if (followUpTask != null) {
                    if (!skipRefresh) {
                        progressBar.setProgress(10);
                        LoginTask loginTask = new LoginTask();
                        loginTask.setFollowUpTask(followUpTask);
                        loginTask.execute();
                    }
                    else {
                        followUpTask.execute();
                    }
                } else {
                    progressBar.setProgress(0);
                }
            }
        }

        public void setSkipRefresh(boolean refresh) {
            skipRefresh = refresh;
        }
    }

    /**
     * Logs in to every active server in the background and counts each server's open online items,
     * per location for auditors. It stores counts and session ids on the Server2 rows in one
     * transaction, then reloads the adapter and may replay a requested login.
     */
    class SyncVehiclesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Returns the number of open server entries, or -1 on any failure. It starts from the list
         * size and subtracts one for each entry of obj_type "Z" and one for each matching local
         * row that is ready to sync. Example: 5 entries, one of type "Z" and two matched on the
         * device give 5 - 1 - 2 = 2.
         */
        private int fetchVehicleCount(Server2 server, Location location, boolean pickup){
            int addCount = 0;
            int remCount = 0;

            String urlParameters;
            // pickup selects getDocList instead of getFcList, and a null location leaves out
            // fc_loc_oid. Both callers in this class pass false.
            if (!pickup) {
                if (location != null) {
                    urlParameters = "getFcList" + "&fc_loc_oid=" + location.fc_loc_oid + "&sessionId=" + server.getSessionId();
                } else {
                    urlParameters = "getFcList" + "&sessionId=" + server.getSessionId();
                }
            }   else {
                if (location != null) {
                    urlParameters = "getDocList" + "&fc_loc_oid=" + location.fc_loc_oid + "&sessionId=" + server.getSessionId();
                } else {
                    urlParameters = "getDocList" + "&sessionId=" + server.getSessionId();
                }
            }
            Logger.log("LNFISS", urlParameters);
            try {
                HttpURLConnection conn = apiClient.openUrlConnection(server.getSrvUrl());
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                conn.getOutputStream().write(urlParameters.getBytes());

                Gson jsonMapper = new Gson();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseEntity = conn.getInputStream();
                    InputStreamReader reader = new InputStreamReader(responseEntity);

                    try {
                        VehicleList serverVehicles = jsonMapper.fromJson(reader, VehicleList.class);

                        // An empty body or a missing list counts as a failure and returns -1, not
                        // 0.
                        if (serverVehicles == null || serverVehicles.vehicles == null) {
                            Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " not possible. Response empty.");
                            return -1;
                        }
                        else{
                            if (location != null){
                                Logger.log("LNFISS", "Item count from Server " + server.getSrvId()
                                        + " with location " + location.fc_loc_oid
                                        + " successfully loaded. Item Count is: " + serverVehicles.vehicles.size());
                            }   else {
                                Logger.log("LNFISS", "Item count from Server " + server.getSrvId()
                                        + " successfully loaded. Item Count is: " + serverVehicles.vehicles.size());
                            }
                            addCount = serverVehicles.vehicles.size();

                        }

                        // open greenDao database
                        AbstractDao<FloorcheckVehicle, Long> dao = ((SepiaApplication) getApplication())
                                .getDaoMaster().newSession().getFloorcheckVehicleDao();
                        QueryBuilder<FloorcheckVehicle> qb = dao.queryBuilder();
                        // get all items that have already been checked, but not yet sent to the server
                        if (!pickup) {
                            // Only rows already finished on the device but not yet uploaded are
                            // subtracted, split by check type the same way as the request.
                            qb.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC),
                                    FloorcheckVehicleDao.Properties.CheckType.notEq("D"));
                        } else {
                            qb.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC),
                                    FloorcheckVehicleDao.Properties.CheckType.eq("D"));
                        }
                        List<FloorcheckVehicle> finishedDbVehicles = qb.list();

                        // count the server items that are not finished yet
                        Iterator<Vehicle> serverIter = serverVehicles.vehicles.iterator();
                        while (serverIter.hasNext()){
                            Vehicle serverVehicle = serverIter.next();
                            // Entries of obj_type "Z" are never counted as open, whether or not
                            // the device has them.
                            if (serverVehicle.obj_type.equals("Z")) {
                                addCount--;
                                continue;
                            }
                            Iterator<FloorcheckVehicle> finished = finishedDbVehicles.iterator();

                            while (finished.hasNext()){
                                FloorcheckVehicle finishedVehicle = finished.next();
                                // An entry that matches several local rows is subtracted once per
                                // match, so the result can drop below zero. Callers skip only the
                                // value -1.
                                if (serverVehicle.oid.equals(finishedVehicle.getObjectId())){
                                    addCount--;
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (location != null) {
                            Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " with location " + location.fc_loc_oid + " not possible. Exception: " + e.getLocalizedMessage());
                        } else {
                            Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " not possible. Exception: " + e.getLocalizedMessage());
                        }
                        return -1;
                    }

                } else {
                    if (location != null) {
                        Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " with location " + location.fc_loc_oid + " not possible. HTTP Response Code: " + responseCode);
                    } else {
                        Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " not possible. HTTP Response Code: " + responseCode);
                    }
                    return -1;
                }
            } catch (MalformedURLException e) {
                if (location != null) {
                    Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " with location " + location.fc_loc_oid + " not possible. Exception: " + e.getLocalizedMessage());
                } else {
                    Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " not possible. Exception: " + e.getLocalizedMessage());
                }
                return -1;
            } catch (IOException e) {
                if (location != null) {
                    Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " with location " + location.fc_loc_oid + " not possible. Exception: " + e.getLocalizedMessage());
                } else {
                    Logger.log("LNFISS", "Retrieving vehicle list from Server " + server.getSrvId() + " not possible. Exception: " + e.getLocalizedMessage());
                }
                return -1;
            }

            remCount = addCount;
            return remCount;
        }

        /**
         * Returns at once when offline. Otherwise each active server is handled on its own: a
         * failed step logs and moves to the next server, and whatever was already set on that row
         * is still saved below.
         */
        @Override
        protected Void doInBackground(Void... params) {

            if (!isOnline())
                return null;

            // open greenDao database
            DaoSession session = ((SepiaApplication) getApplication()).getDaoMaster().newSession();
            AbstractDao<Server2, Long> dao = session.getServer2Dao();
            QueryBuilder<Server2> qb = dao.queryBuilder();
            qb.where(Server2Dao.Properties.Active.eq(true));
            List<Server2> serverList = qb.list();

            // first log in to servers to get session ids
            for (int i = 0; i < serverList.size(); i++) {
                Server2 server = serverList.get(i);
                Logger.log("LNFISS", "Start processing server " + server.getSrvId() + ".");
                LoginData loginData = new LoginData();
                // Same fixed tag id and login form as LoginTask, but sent for every active server
                // rather than the selected one only.
                loginData.tagID = "123456";
                loginData.username = server.getUsername();
                loginData.password = server.getPassword();
                loginData.version = getAppVersion();
                loginData.systemVersion = getDeviceInfo();
                loginData.language = Locale.getDefault().getLanguage();

                String loginParasFormat = new Gson().toJson(loginData).toString();
                StringBuilder urlParametersBuilder = new StringBuilder();
                urlParametersBuilder.append("login&param=");
                try {
                    urlParametersBuilder.append(URLEncoder.encode(loginParasFormat, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    urlParametersBuilder.append(loginParasFormat);
                }

                String urlParameters = urlParametersBuilder.toString();
                try {
                    HttpURLConnection conn = apiClient.openUrlConnection(server.getSrvUrl());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    // As in LoginTask, writing the body without setting a method makes the request
                    // a POST.
                    conn.getOutputStream().write(urlParameters.getBytes());

                    Gson jsonMapper2 = new Gson();
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream responseEntity = conn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(responseEntity);
                        LoginResponse loginResponse = null;
                        try {
                            // read the whole response body
                            Scanner scanner = new Scanner(reader).useDelimiter("\\A");
                            // The scanner with delimiter \A reads the whole body into one string
                            // so it can be logged before parsing. An empty body becomes "", which
                            // Gson turns into null, and that is handled as an empty response
                            // below.
                            String responseBody;
                            if (scanner.hasNext()) {
                                responseBody = scanner.next();
                            } else {
                                responseBody = "";
                            }
                            Logger.log("LNFISS", responseBody);
                            loginResponse = jsonMapper2.fromJson(responseBody, LoginResponse.class);
                        } catch (Exception e) {
                            Logger.log("LNFISS", "Login to Server " + server.getSrvId() + " not possible (1). Exception: " + e.getLocalizedMessage());
                            ServerResponse innerServResp = null;
                            // This parse reads from the reader the scanner already consumed. It
                            // only serves to log a server message before the server is skipped.
                            innerServResp = jsonMapper2.fromJson(reader, ServerResponse.class);

                            if (innerServResp != null && innerServResp.response != null) {
                                Logger.log("LNFISS", "Server Response recieved: " + innerServResp.response);
                            }
                            continue;
                        }

                        if (loginResponse != null && loginResponse.sepiaConfig != null) {
                            Logger.log("LNFISS", "Login to Server " + server.getSrvId() + " successfull. (Auditor: " + loginResponse.sepiaConfig.isAuditor + ", DoNotSpy: " + loginResponse.sepiaConfig.doNotSpy + ", LocAppAssignment: " + loginResponse.sepiaConfig.locAppAssignment + ", canAddNewEntries: " + loginResponse.sepiaConfig.canAddNewEntries + ", listSearchMatchCount: " + loginResponse.sepiaConfig.listSearchMatchCount + ")");

                            server.setSessionId(loginResponse.sepiaConfig.sessionID);
                            server.setLastLogin(new Date());

                            // Only the selected server's login updates the add-unit flag and
                            // label, which updateLoginButton reads after onPostExecute.
                            if (server.getSelected()) {
                                SessionState.getInstance().setCanAddUnit(loginResponse.sepiaConfig.canAddUnit);
                                SessionState.getInstance().setAddUnitTitle(loginResponse.sepiaConfig.addUnitTitle);
                            }

                            // Auditors are counted over all their locations; other users with one
                            // list for the whole session.
                            if (loginResponse.sepiaConfig.isAuditor) {
                                String locationUrlParameters = "getFcLocList" + "&sessionId=" + server.getSessionId();
                                try {
                                    HttpURLConnection conn2 = apiClient.openUrlConnection(server.getSrvUrl());
                                    conn2.setRequestMethod("POST");
                                    conn2.setDoOutput(true);
                                    conn2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                                    conn2.getOutputStream().write(locationUrlParameters.getBytes());

                                    Gson jsonMapper3 = new Gson();
                                    int locationResponseCode = conn2.getResponseCode();

                                    if (locationResponseCode == HttpURLConnection.HTTP_OK) {
                                        InputStream locationResponseEntity = conn2.getInputStream();
                                        InputStreamReader locationReader = new InputStreamReader(locationResponseEntity);
                                        LocationList serverResponse = null;
                                        try {
                                            serverResponse = jsonMapper3.fromJson(locationReader, LocationList.class);
                                            Logger.log("LNFISS", "Location list from Server " + server.getSrvId() + " successfully loaded. Location Count is: " + serverResponse.locations.size());
                                        } catch (Exception e) {
                                            Logger.log("LNFISS", "Retrieving location list from Server " + server.getSrvId() + " not possible. Response empty.");
                                            // This continue leaves the location step and goes to
                                            // the next server. The session id and login time set
                                            // above are still saved.
                                            continue;
                                        }

                                        // The total is reset to 0 and summed over the locations. A
                                        // location that returns -1 adds nothing. Example: counts
                                        // 3, -1 and 2 give 5.
                                        server.setNumberOfOpenOnlineTasks(0);
                                        Iterator<Location> iter = serverResponse.locations.iterator();
                                        while (iter.hasNext()) {
                                            Location location = iter.next();
                                            int locationVehiclesCount = fetchVehicleCount(server, location, false);
                                            if (locationVehiclesCount > -1)
                                                server.setNumberOfOpenOnlineTasks(server.getNumberOfOpenOnlineTasks() + locationVehiclesCount);
                                        }
                                    } else {
                                        Logger.log("LNFISS", "Retrieving location list from Server " + server.getSrvId() + " not possible. HTTP Response Code: " + locationResponseCode);
                                    }
                                } catch (MalformedURLException e) {
                                    Logger.log("LNFISS", "Retrieving location list from Server " + server.getSrvId() + " not possible. Exception: " + e.getLocalizedMessage());
                                    continue;
                                } catch (IOException e) {
                                    Logger.log("LNFISS", "Retrieving location list from Server " + server.getSrvId() + " not possible. Exception: " + e.getLocalizedMessage());
                                    continue;
                                }

                            } else {
                                // On -1 the count saved earlier on the row stays unchanged,
                                // because the field is not reset in this branch.
                                int vehicleCount = fetchVehicleCount(server, null, false);
                                if (vehicleCount > -1)
                                    server.setNumberOfOpenOnlineTasks(vehicleCount);
                            }
                        } else {
                            Logger.log("LNFISS", "Login to Server " + server.getSrvId() + " not possible. Response empty.");
                            continue;
                        }

                    } else {
                        Logger.log("LNFISS", "Login to Server " + server.getSrvId() + " not possible. HTTP Response Code: " + responseCode);
                        continue;
                    }

                } catch (MalformedURLException e) {
                    Logger.log("LNFISS", "Login to Server " + server.getSrvId() + " not possible (2). Exception: " + e.getLocalizedMessage());
                    continue;
                } catch (IOException e) {
                    Logger.log("LNFISS", "Login to Server " + server.getSrvId() + " not possible (3). Exception: " + e.getLocalizedMessage());
                    e.printStackTrace();
                    continue;
                } catch (Exception e){
                    Logger.log("LNFISS", "Login to Server " + server.getSrvId() + " not possible (4). Exception: " + e.getLocalizedMessage());
                    continue;
                }
            }


            // All rows are saved in one transaction, including those whose login failed. A failure
            // is logged, and endTransaction in finally then rolls back because success was not
            // marked.
            Database database = session.getDatabase();
            database.beginTransaction();
            try {
                Iterator<Server2> iter = serverList.iterator();
                while (iter.hasNext()) {
                    Server2 server = (Server2) iter.next();
                    dao.save(server);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log("LNFISS", "Saving updates to Database failed. Exception: " + e.getLocalizedMessage());
            } finally {
                database.endTransaction();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                    .getDaoMaster().newSession().getServer2Dao();
            QueryBuilder<Server2> qb = dao.queryBuilder();
            qb.where(Server2Dao.Properties.Active.eq(true));
            List<Server2> activeServers = qb.list();
            // The adapter gets fresh rows, so the counts and session ids saved in the background
            // show in the list.
            serverAdapter.setServers(new ArrayList<Server2>(activeServers));
            // Cleared so the login buttons do not try to cancel a finished task.
            refreshTask = null;
            dismissProgressDialog();
            updateLoginButton();
            // Replays a login that the information screen asked for while this task was running.
            reopenLoginIfRequested();
        }
    }


    private String getAppVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Appending to "" turns the int into text. Example: versionCode 42 gives "42".
            version += pInfo.versionCode;
            Logger.log("Version", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return version;
    }

    private void openSettings() {
        Intent launch = new Intent(this, ServerListActivity.class);
        startActivity(launch);
    }

    private void openAbout() {
        Intent launch = new Intent(this, AboutActivity.class);
        startActivity(launch);
    }

    /**
     * Builds a stand-alone Vehicle of obj_type "a" with status 0, stores it as the selected
     * vehicle and opens ReadSepiaActivity for it. The vehicle and done lists in SessionState are
     * cleared first.
     */
    private void openAddNewUnit(){
        SessionState.getInstance().setFcLocOid(0);
        SessionState.getInstance().setVehicles(null);
        SessionState.getInstance().setDoneVehicles(null);

        SessionState state = SessionState.getInstance();
        String desc = getString(R.string.floorcheck_addnewunit);

        // Uses the asset codes stored by the last login. The description starts as the
        // floorcheck_addnewunit string.
        Iterator<AssetCodeEntry> iter = SessionState.getInstance().getAssetCodes().iterator();
        while (iter.hasNext()){
            AssetCodeEntry entry = iter.next();
            // Entries with a code other than "a" are skipped. An "a" entry with a null or empty
            // label is passed over and the search continues.
            if (!entry.code.equals("a")){
                continue;
            }
            // The first "a" entry with a non-empty label wins, and the loop ends.
            if (entry.label!=null&&!entry.label.equals("")){
                desc = entry.label;
                break;
            }
        }

        Vehicle selectedVehicle = new Vehicle();

        selectedVehicle.desc = desc;
        selectedVehicle.obj_type = "a";
        selectedVehicle.status = 0;


        state.setVehicleNo(selectedVehicle.box_id);
        state.setScanId(selectedVehicle.oid);
        state.setSelectedVehicle(selectedVehicle);
        // box_id, oid and pic_req are whatever a freshly constructed Vehicle holds, and they are
        // handed to SessionState and the intent as such.
        Intent intent = new Intent(WelcomeActivity.this, ReadSepiaActivity.class);
        intent.putExtra("PIC_REQ", selectedVehicle.pic_req);
        startActivity(intent);
    }

    private void showProgressDialog() {
        Logger.log("WelcomeActivity", "Show Progress Dialog");
        // Reusing the existing dialog keeps nested chains, such as refreshState followed by a
        // login, from stacking several dialogs.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.dialog_loading_title),
                    getString(R.string.svprogresshud_text_loading), true);
        }
    }

    private void dismissProgressDialog() {
        Logger.log("WelcomeActivity", "Dismiss Progress Dialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The field is set to null on every call, so a second call only logs.
        progressDialog = null;
    }

    // the information screen requested a new login
    private void reopenLoginIfRequested() {
        // The flag is reset before openLogin runs, so the login is replayed once. openLogin
        // receives null as its view, which it does not use.
        if (termsResultCode == 25051) {
            termsResultCode = -1;
            openLogin(null);
        }
    }


    /**
     * Counts vehicles that are ready to sync plus images that are ready to sync. Example: 2
     * vehicles and 5 images give 7. An exception from either query is swallowed and the result is
     * 0.
     */
    private int countActiveUploads(){
        // count vehicles and images that are ready to sync
        // open greenDao database
        DaoSession session = ((SepiaApplication) getApplication()).getDaoMaster().newSession();
        AbstractDao<FloorcheckVehicle, Long> vdao = session.getFloorcheckVehicleDao();
        AbstractDao<Image, Long> idao = session.getImageDao();
        Database database = session.getDatabase();

        List<FloorcheckVehicle> vehiclesReadyToUpload = null;
        List<Image> imagesReadyToUpload = null;

        // The transaction only wraps the two reads. It is never marked successful, since nothing
        // is written.
        database.beginTransaction();
        try {
            QueryBuilder<FloorcheckVehicle> vqb = vdao.queryBuilder();
            vqb.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
            vehiclesReadyToUpload = vqb.list();

            QueryBuilder<Image> iqb = idao.queryBuilder();
            iqb.where(ImageDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
            imagesReadyToUpload = iqb.list();
        } catch (Exception e) {
        }
        finally {
            database.endTransaction();
        }
        if (vehiclesReadyToUpload != null && imagesReadyToUpload != null)
            return vehiclesReadyToUpload.size() + imagesReadyToUpload.size();
        return 0;
    }

    private boolean hasAllPermissions(){
        // Below API 23 permissions are granted at install, so the method returns true there.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. An empty grantResults array, as from an interrupted
        // request, counts as all granted.
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // Same sequence as onResume: initDatabase once, then monitoring.
        if (allGranted){
            if (!dataChecked){
                initDatabase();
            }
            startUploadMonitoring();
        }
    }

    /**
     * Runs once per activity instance (dataChecked), after all permissions are present. It removes
     * orphaned Alternative2Result rows, seeds Server2 from resources when the table is empty,
     * builds the server list, and creates and registers both receivers.
     */
    private void initDatabase() {
        Database database;
        DaoSession session = ((SepiaApplication) getApplication()).getDaoMaster().newSession();

        AbstractDao<FloorcheckVehicle, Long> floorcheckVehicleDao = session.getFloorcheckVehicleDao();
        AbstractDao<Image, Long> imageDao = session.getImageDao();
        AbstractDao<Server2, Long> serverDao = session.getServer2Dao();

        // delete alternative results that do not belong to any vehicle
        database = session.getDatabase();
        // The cleanup has its own transaction, so a failure here rolls it back before the seeding
        // starts. There is no catch, so the exception still leaves this method.
        database.beginTransaction();
        try
        {
            AbstractDao<Alternative2Result, Long> altResDao = session.getAlternative2ResultDao();
            List<Alternative2Result> altResultList = altResDao.queryBuilder().list();
            List<FloorcheckVehicle> vehicles = floorcheckVehicleDao.queryBuilder().list();

            List<Alternative2Result> toDelete = new ArrayList<Alternative2Result>();

            // A result is orphaned when no FloorcheckVehicle has its floorcheckVehicleId. All
            // results and all vehicles are loaded and compared pairwise.
            for(Alternative2Result res : altResultList)
            {
                Logger.log("CLEAN UP", "ALT-STUFF: Checking alternative reason: " + res.getFloorcheckVehicleId());
                boolean hasVehicle = false;
                for (FloorcheckVehicle vehicle:vehicles)
                {
                    Logger.log("CLEAN UP", "ALT-STUFF: Checking car: " + vehicle.getFloorcheckVehicleId());
                    if (vehicle.getFloorcheckVehicleId().equals(res.getFloorcheckVehicleId()))
                    {
                        hasVehicle  = true;
                    }
                }
                if (!hasVehicle)
                {
                    toDelete.add(res);
                }
            }
            if (toDelete.size() > 0)
            {
                for(Alternative2Result result:toDelete)
                {
                    Logger.log("CLEAN UP", "ALT-STUFF: Deleting unbound alternative: " + result.getFloorcheckVehicleId() + " - " + result.getOid() + ": " + result.getAdfD() + ", " + result.getAdfN() + ", " + result.getAdfS() + ", " + result.getAdfT());
                    altResDao.delete(result);
                }
            }
            else {
                Logger.log("CLEAN UP", "ALT-STUFF: no alts to delete");
            }

            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }

        // Write all servers from the resources to the database,
        // if the database does not contain any servers yet
        database.beginTransaction();
        try {
            QueryBuilder<Server2> qb = serverDao.queryBuilder();
            // Seeding happens only on an empty table, so a refreshed directory is not overwritten
            // on later starts.
            if (qb.list().size() == 0) {
                Server2 selSrv = null;
                // Settings kept in preferences: the set of active server URL values and the last
                // selected URL. Servers in the set become active and configured with credentials
                // from ServerAccount, and the one equal to the last URL becomes selected.
                Set<String> activeServers = prefs.getStringSet("SEPIA_SELECTED_SERVERS", new HashSet<String>());
                String lastTimeSelectedServerUrl = prefs.getString("SEPIA_SERVER_URL", "");

                String[] serverNames = getResources().getStringArray(R.array.serverIds);
                String[] serverValues = getResources().getStringArray(R.array.serverUrlsValues);
                String[] serverUrls = getResources().getStringArray(R.array.serverUrls);

                for (int i = 0; i < serverUrls.length; i++) {
                    // The three resource arrays are read by the same index and must be at least as
                    // long as serverUrls. By the constructor order used in RefreshServersTask,
                    // serverUrls fills the display text and serverValues the URL, which is why the
                    // checks below compare against serverValues.
                    Server2 srv = new Server2(null,
                            serverNames[i], serverUrls[i], serverValues[i],
                            "","", false, false, false, "",
                            null, -1);
                    if (activeServers.contains(serverValues[i])) {
                        srv.setActive(true);
                        srv.setConfigured(true);
                        ServerAccount acc = new ServerAccount(serverUrls[i], serverValues[i]);
                        srv.setUsername((acc.getUser(this)));
                        srv.setPassword((acc.getPassword(this)));
                        // If several entries match, each is marked selected and selSrv ends up as
                        // the last one.
                        if (lastTimeSelectedServerUrl.equals(serverValues[i])) {
                            srv.setSelected(true);
                            selSrv = srv;
                        }
                    }
                    serverDao.save(srv);
                }

                // assign vehicles and images that are not complete to the last selected server
                QueryBuilder<FloorcheckVehicle> vehicleQb = floorcheckVehicleDao.queryBuilder();
                // Unfinished vehicles are moved to the selected server. That server stays null
                // when no stored server was selected.
                vehicleQb.where(FloorcheckVehicleDao.Properties.Status.notEq(AuditObjectStatus.COMPLETE));
                List<FloorcheckVehicle> vehicleList = vehicleQb.list();

                QueryBuilder<Image> qb2 = imageDao.queryBuilder();
                qb2.where(ImageDao.Properties.Status.notEq(AuditObjectStatus.COMPLETE));
                List<Image> imageList = qb2.list();

                Iterator<FloorcheckVehicle> vehicleIter = vehicleList.iterator();
                while(vehicleIter.hasNext()){
                    FloorcheckVehicle vehicle = vehicleIter.next();
                    vehicle.setServer(selSrv);
                    floorcheckVehicleDao.save(vehicle);
                }

                Iterator<Image> imageIter = imageList.iterator();
                while(imageIter.hasNext()){
                    Image image = imageIter.next();
                    // Images reach a server through their vehicle, so each image's vehicle is
                    // saved again. A vehicle with several images is saved several times.
                    image.getVehicle().setServer(selSrv);
                    floorcheckVehicleDao.save(image.getVehicle());
                }
                database.setTransactionSuccessful();
            }
        }
        finally {
            database.endTransaction();
        }



        // Must run after seeding so that the list and the adapter see the new rows.
        updateServerList(); // adds the servers from database into the ListView

        // register Receiver to Broadcast upload progress
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // 100 or more reloads the active servers and shows the list again if it has rows. 0 to 99
        // hides the list and shows the percentage. Negative values are ignored.
        uploadProgressReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int percentage = intent.getIntExtra(
                        "percentage", 0);
                if (percentage >= 100) {
                    AbstractDao<Server2, Long> dao = ((SepiaApplication) getApplication())
                            .getDaoMaster().newSession().getServer2Dao();
                    QueryBuilder<Server2> qb = dao.queryBuilder();
                    qb.where(Server2Dao.Properties.Active.eq(true));
                    List<Server2> activeServers = qb.list();
                    serverAdapter.setServers(new ArrayList<Server2>(activeServers));

                    if (serverListView.getAdapter().getCount() > 0)
                        serverListView.setVisibility(View.VISIBLE);
                    uploadProgressText.setVisibility(View.GONE);
                } else if (percentage >= 0 && percentage < 100) {
                    serverListView.setVisibility(View.GONE);
                    uploadProgressText.setVisibility(View.VISIBLE);
                    uploadProgressText.setText(getResources().getString(R.string.upload_in_progress, percentage));
                }
            }
        };
        LocalBroadcastManager lBM = LocalBroadcastManager.getInstance(this);
        lBM.registerReceiver(uploadProgressReceiver, intentFilter);


        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isOnline()) {
                    Logger.log(WELCOME_TAG, "Network State changed to Online");
                    // While a dialog is showing, a chain is already running, so a reconnect does
                    // not start another refreshState.
                    if (progressDialog == null){
                        refreshState();
                    }
                } else {
                    Logger.log(WELCOME_TAG, "Network State changed to Offline");
                }
            }
        };
        // Registration follows creation here, and the flag prevents startUploadMonitoring from
        // registering the same receivers a second time.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        receiversRegistered = true;

        uploadProgressText.setVisibility(View.GONE);
        // Set last, so an exception earlier in this method leaves it false and the next resume
        // tries again.
        dataChecked = true;
    }

    /**
     * Shows the active servers. If none of them is selected, the first is selected and saved. With
     * no active server at all, a placeholder row carrying the no-servers text is shown instead.
     */
    private void updateServerList(){
        // display the active servers on the welcome screen
        Server2Dao dao = ((SepiaApplication) getApplication())
                .getDaoMaster().newSession().getServer2Dao();
        QueryBuilder<Server2> qb = dao.queryBuilder();
        qb.where(Server2Dao.Properties.Active.eq(true));

        // Copied into an ArrayList so the placeholder can be appended when the query returns
        // nothing.
        ArrayList<Server2> selectableServers = new ArrayList<Server2>(qb.list());

        if (selectableServers.size() > 0) {
            // check if one of the available servers is selected, if not, set the first one to selected
            int indexOfSelected = -1;
            for (int i=0; i<selectableServers.size(); i++) {
                if (selectableServers.get(i).getSelected())
                    indexOfSelected = i;
            }
            // Example: active servers A, B and C with none selected make A selected and save it.
            // If several are selected, the list is left unchanged.
            if (indexOfSelected==-1){
                Server2 firstServer = selectableServers.get(0);
                firstServer.setSelected(true);
                dao.save(firstServer);
            }
        }   else {
            // The placeholder is not saved. It only exists in the adapter's list for display.
            Server2 noServer = new Server2(null,
                    "", getResources().getString(R.string.servermgmt_welcome_no_servers),
                    "", "","",
                    true, true, true, "", null, -1);
            selectableServers.add(noServer);
        }
        // A new adapter replaces the old one on every call, so observers registered on earlier
        // adapters no longer matter.
        serverAdapter = new ServerSelectionAdapter(selectableServers, dao, this);

        // Each onChanged from the adapter starts a server refresh plus login with a follow-up that
        // only resets the UI. A failed login leaves the buttons as LoginTask's error branch set
        // them.
        serverAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // The local name differs from the field, so this task is not cancelled by the
                // login buttons.
                RefreshServersTask refreshTast = new RefreshServersTask();
                refreshTast.setFollowUpTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        progressBar.setProgress(0);
                        dismissProgressDialog();
                        addUnitButton.setEnabled(true);
                        vehicleLoginButton.setEnabled(true);
                        documentLoginButton.setEnabled(true);
                        updateLoginButton();
                    }
                });

                // The buttons stay disabled until the chain's failure branches or the follow-up
                // above enable them.
                addUnitButton.setEnabled(false);
                vehicleLoginButton.setEnabled(false);
                documentLoginButton.setEnabled(false);
                refreshTast.execute();
            }
        });
        serverListView.setAdapter(serverAdapter);
    }

    /**
     * Reads the canAddUnit flag and label from the latest login. The add-unit button is hidden
     * when adding is not allowed.
     */
    private void updateLoginButton(){
        if (SessionState.getInstance().canAddUnit()){
            addUnitButton.setText(SessionState.getInstance().getAddUnitTitle());
            addUnitButton.setVisibility(Button.VISIBLE);
        }   else {
            addUnitButton.setVisibility(Button.GONE);
        }
    }

    /**
     * Two paths. With pending uploads, and no synchronization started yet, it refreshes the
     * servers, logs in and then starts SynchronizationService. Without pending uploads it
     * refreshes the servers without login and then counts open items per server with
     * SyncVehiclesTask.
     */
    private void refreshState(){
        if (countActiveUploads() > 0){
            // The counter is 0 when no synchronization has been started. It is raised before
            // startService, so a later refreshState does not start a second one.
            if (SynchronizationService.getSynchronizationCounter() == 0){
                Logger.log("WelcomeActivity", "Progress Dialog: InitializeEveryTime, ActiveUploadCount > 0");
                showProgressDialog();

                // skipRefresh is not set, so LoginTask runs before the follow-up and the service
                // works with a fresh session.
                RefreshServersTask refreshTast = new RefreshServersTask();
                refreshTast.setFollowUpTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        progressBar.setProgress(0);

                        new SepiaUploader(WelcomeActivity.this);
                        dismissProgressDialog();

                        // start uploadService and start monitor
                        SynchronizationService.increaseSynchronizationCounter();
                        // The service is started only after the login chain completed with an "OK"
                        // login without terms text, because only then does LoginTask run this
                        // follow-up.
                        Intent intent = new Intent(WelcomeActivity.this,
                                SynchronizationService.class);
                        startService(intent);


                        // user clicked login before this asyncTask was completed earlier
                        reopenLoginIfRequested();
                    }
                });
                refreshTast.execute();
            }

            // Independent of the counter, the list is replaced by the progress text at 0 percent
            // unless the text is already showing. The upload receiver then updates it.
            if (uploadProgressText.getVisibility() == View.GONE ) {
                // already uploads running, we need to disable the upload box and show the progress
                serverListView.setVisibility(View.GONE);
                uploadProgressText.setVisibility(View.VISIBLE);
                uploadProgressText.setText(getResources().getString(R.string.upload_in_progress, 0));
            }
        }           else {
            Logger.log("WelcomeActivity", "Progress Dialog: InitializeEveryTime, ActiveUploadCount == 0");
            showProgressDialog();

            RefreshServersTask refreshTast = new RefreshServersTask();
            // The directory is refreshed without LoginTask, because SyncVehiclesTask logs in to
            // every active server itself.
            refreshTast.setSkipRefresh(true);
            refreshTast.setFollowUpTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Stored in the field so that the login buttons can cancel the counting when
                    // the user starts a chain.
                    refreshTask = new SyncVehiclesTask();
                    refreshTask.execute();
                }
            });
            refreshTast.execute();

            // With nothing to upload the list is shown again if it has rows, including the
            // no-servers placeholder.
            if (serverListView.getAdapter().getCount() > 0)
                serverListView.setVisibility(View.VISIBLE);
            else
                serverListView.setVisibility(View.GONE);
            uploadProgressText.setVisibility(View.GONE);
        }
    }

    /**
     * Called on every resume with permissions present, and after permissions are granted. It
     * registers with the data store (undone in onPause), rebuilds the server list, enables the
     * buttons, registers the receivers again if onStop removed them, and runs refreshState. The
     * receivers must already exist from initDatabase.
     */
    private void startUploadMonitoring() {
        // added action for upload progress
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // onPause unregisters this again under the same permission condition.
        SessionState.getInstance().getDataStore().register(this);
        // Rebuilding the adapter picks up servers that changed while this screen was not showing.
        updateServerList();

        progressBar.setProgress(0);
        addUnitButton.setEnabled(true);
        vehicleLoginButton.setEnabled(true);
        documentLoginButton.setEnabled(true);

        // need to check if already registered, prevent multiple callbacks
        if (!receiversRegistered) {
            // The first call after initDatabase skips this block, because initDatabase already
            // registered the receivers and set the flag.
            LocalBroadcastManager lBM = LocalBroadcastManager.getInstance(WelcomeActivity.this);
            lBM.registerReceiver(uploadProgressReceiver, intentFilter);
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            receiversRegistered = true;
        }

        // Runs last, when the list, the buttons and the receivers are ready for the state it
        // displays.
        refreshState();
    }

    /**
     * Views, preferences and apiClient are bound before initDatabase, because it uses
     * serverListView, uploadProgressText and prefs. Without permissions, initDatabase is left to
     * onResume or onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_new);
        // The default preferences are the ones initDatabase reads for the earlier server
        // selection.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressBar = (ProgressBar) findViewById(R.id.welcomeProgress);
        serverListView  = (ListView) findViewById(R.id.serverSelectionList);

        uploadProgressText = (TextView) findViewById(R.id.tvUploadProgress);
        // The same apiClient opens the directory, login and list connections for the life of this
        // activity.
        apiClient = new SepiaUploader(this);
        apiClient.createAppFolder();
        resources = getResources();

        addUnitButton = (Button) findViewById(R.id.addUnitBtn);
        vehicleLoginButton = (Button) findViewById(R.id.vehicleLoginBtn);
        documentLoginButton = (Button) findViewById(R.id.documentLoginBtn);

        if (!isSupported(this)){
            throw new RuntimeException();
        }

        // Check permissions
        if (hasAllPermissions()){
            // When permissions are missing here, dataChecked stays false, and onResume or
            // onRequestPermissionsResult runs initDatabase later.
            initDatabase();
        }

        // client for the App Indexing API
        appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_welcome, menu);
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation whose OK finishes the activity through onDialogResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfirmDialogFragment.newInstance(
                    resources.getString(R.string.welcome_dialog_back_button_pressed),
                    resources.getString(R.string.welcome_dialog_back_button_pressed_header),
                    BACK_DIALOG_TAG).show(getFragmentManager(),BACK_DIALOG_TAG);
        }
        // Back is reported as handled, so it does not close the activity directly; other keys
        // get their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Settings returns true. About falls through to the superclass after opening the about
            // screen.
            case R.id.menu_settings:
                openSettings();
                return true;
            case R.id.menu_about:
                openAbout();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Equivalent to hasAllPermissions(), which returns true below API 23. It matches the
        // condition under which onResume registered with the data store.
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT < 23 || (SDK_INT >= 23 && hasAllPermissions())) {
            SessionState.getInstance().getDataStore().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log("WelcomeActivity", "onResume");
        // Three cases: permissions present (set up once, then monitoring), not yet asked (request
        // on API 23 and later), or asked and still missing (explanation dialog).
        if (hasAllPermissions()){
            if (!dataChecked){
                initDatabase();
            }
            startUploadMonitoring();
        } else if (!permissionRequested){
            // first try - ask user for needed permissions
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Marked before requesting, so the next onResume without the permissions takes the
                // dialog branch.
                permissionRequested = true;
                requestPermissions(REQUIRED_PERMISSIONS, 11);
            }
        } else {

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // keep track of whether at least one permission was permanently denied by the user
                boolean permanentDecline = false;
                for (String permission : REQUIRED_PERMISSIONS) {
                    // A permission that is denied while shouldShowRequestPermissionRationale
                    // returns false counts as permanently denied, and then only the app settings
                    // screen can grant it.
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                            && !shouldShowRequestPermissionRationale(permission)) {
                        permanentDecline = true;
                    }
                }
                // show text message informing user about consequences of permission denial
                // and button for asking for permissions again
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("This app cannot work without the permissions it is asking for. Please allow all three of the permissions.").setTitle("Permissions");
                // The OK button opens the app details settings when a permission was permanently
                // denied, and otherwise asks for the permissions again.
                builder.setPositiveButton(R.string.alert_button_ok, permanentDecline ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logger.log("permissions", "Show settings, so user can enable permissions!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // onActivityResult does not handle 111. On return, onResume checks the
                        // permissions again.
                        startActivityForResult(intent, 111);
                    }
                } : new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            Logger.log("permissions", "request permissions again!");
                            requestPermissions(REQUIRED_PERMISSIONS, 11);
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("WelcomeActivity","onActivityResult");
        // Only request 2505, the information screen started by LoginTask, is handled. Result 25051
        // is kept for reopenLoginIfRequested, and any other result clears it.
        if (requestCode == 2505){
            if (resultCode == 25051){
                termsResultCode = resultCode;
            }   else {
                termsResultCode = -1;
            }
        }
    }

    /**
     * setIntent makes getIntent return the latest intent while the activity keeps running.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        appIndexClient.connect();
        AppIndex.AppIndexApi.start(appIndexClient, getViewAction());
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(appIndexClient, getViewAction());

        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT < 23 || (SDK_INT >= 23 && hasAllPermissions())) {
            // on pause is not necessarily called when back-button is pressed, so we include fallback in onStop, too
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(WelcomeActivity.this);
            lbm.unregisterReceiver(uploadProgressReceiver);

            unregisterReceiver(connectivityReceiver);
            // Clearing the flag after unregistering lets startUploadMonitoring register both
            // receivers again on the next resume.
            receiversRegistered = false;
        }

        appIndexClient.disconnect();
    }

    // App Indexing view action for the welcome page
    public Action getViewAction() {
        Thing object = new Thing.Builder()
                .setName("Welcome Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    private static final Object LOCK = new Object();

    /**
     * A network that is still connecting counts as online. With no active network,
     * getActiveNetworkInfo returns null and the result is false. The method is also called from
     * SyncVehiclesTask's background thread.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            Logger.log("isOnline","isOnline: success");
            return true;
        }
        Logger.log("isOnline","isOnline: failed");
        return false;
    }
}
