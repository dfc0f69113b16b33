/*
 * Lets the user store credentials for a server row kept through greenDAO and, for a server named
 * in the launching intent, change its password on that server. onCreate loads every Server2 row
 * into a list the activity shares; a "serverId" extra fixes selectedServer and shows the
 * change-password button, otherwise an autocomplete of server names is offered. saveServerData,
 * called from the layout, either saves the credentials and makes that server the only selected
 * row, or starts PasswordChangeTask. The task logs in, posts old and new password with the session
 * id it got back, and on success saves the new password through the same daoSession.
 */
package com.dravaria.sepiav3;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;
import com.dravaria.sepiav3.model.LoginData;
import com.dravaria.sepiav3.model.LoginResponse;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import logging.Logger;

import com.google.gson.Gson;

import app.alternative2.form.SepiaUploader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ServerMgmtActivity extends Activity {

    /**
     * Created in loadServers and reused by saveServerData and onPostExecute, so loadServers must
     * run before either of them.
     */
    private DaoSession daoSession;
    /**
     * Snapshot taken once in onCreate; later saves change these objects but the list is never
     * reloaded.
     */
    private ArrayList<Server2> servers;
    /**
     * Stays null while no dialog is shown; showProgressDialog and dismissProgressDialog use that
     * null to avoid stacking dialogs.
     */
    private ProgressDialog progressDialog;

    /**
     * Set from the intent extra in onCreate or from the typed name in saveServerData; null when
     * nothing matched.
     */
    private Server2 selectedServer;

    /**
     * Calling this with no open dialog only resets the field, so the next showProgressDialog
     * builds a new dialog.
     */
    private void dismissProgressDialog() {
        Logger.debug("ChangePasswordActivity","Dismiss Progress Dialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    // get a list of the available servernames
    private String[] getServerNames(){
        // Names keep the order of the servers list, and duplicate names are kept as separate
        // entries.
        ArrayList<String> serverNames = new ArrayList<>();
        for(Server2 currentServer: servers){
            serverNames.add(currentServer.getSrvTxt());
        }
        return serverNames.toArray(new String[0]);
    }

    // get the list of configured servers from db
    private void loadServers(){
        SepiaApplication app = (SepiaApplication)getApplication();
        daoSession = app.getDaoMaster().newSession();
        QueryBuilder<Server2> server2Builder = daoSession.getServer2Dao().queryBuilder();
        // The query has no conditions, so every stored server row is loaded.
        servers = new ArrayList<>(server2Builder.list());
    }

    private void showProgressDialog() {
        Logger.debug("ChangePasswordActivity","Show Progress Dialog");
        // The dialog is indeterminate (last argument true); a second call while one is open reuses
        // it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.dialog_loading_title), getString(R.string.svprogresshud_text_loading), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.activity_server_mgmt);

        // handle back button
        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // create the daoSession and load list of servers
        loadServers();

        // get intent extras (if present and choose right fields)
        Intent intent = getIntent();

        // The presence of "serverId" alone selects password mode; serverName is only displayed and
        // username only prefills the field.
        if(intent.hasExtra("serverId")){
            String serverId = intent.getStringExtra("serverId");
            String serverName = intent.getStringExtra("serverName");
            String username = intent.getStringExtra("username");

            Logger.debug("servermgmt", "serverId: " + serverId + ", username: " + username);

            TextView mgmt_tv_choose_server = (TextView) findViewById(R.id.tv_server_mgmt_choose_server);
            AutoCompleteTextView serverSelectAutoComplete = (AutoCompleteTextView) findViewById(R.id.serverSelectAutoComplete);
            TextView serverSelectedTextView = (TextView) findViewById(R.id.serverSelectTextView);
            EditText userEdit = (EditText) findViewById(R.id.serverUserEdit);
            EditText passEdit = (EditText) findViewById(R.id.serverPwdEdit);
            Button pwBtn = (Button) findViewById(R.id.changePassswordButton);

            // These visibilities are what saveServerData later reads to decide between saving
            // credentials and changing the password.
            mgmt_tv_choose_server.setVisibility(View.GONE);
            serverSelectAutoComplete.setVisibility(View.GONE);
            serverSelectedTextView.setVisibility(View.VISIBLE);
            pwBtn.setVisibility(View.VISIBLE);

            serverSelectedTextView.setText(serverName);
            userEdit.setText(username);
            passEdit.requestFocus();

            // get selected server
            for (Server2 s: servers){
                // The loop does not break, so if several rows share the id the last one wins; with
                // no match selectedServer stays null.
                if(s.getSrvId().equals(serverId)){
                    this.selectedServer = s;
                }
            }

            passEdit.requestFocus();

        }else{

            // create Autocomplete Adapter for server Selection
            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (this, android.R.layout.simple_dropdown_item_1line, getServerNames());
            // Suggestions come only from the names loaded in onCreate.
            AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.serverSelectAutoComplete);
            textView.setAdapter(adapter);
            textView.setDropDownBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.darkgray)));
            // Forces a fresh match from the typed text when the user saves.
            this.selectedServer = null;
        }
    }

    public void saveServerData(View v){

        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Check if data is provided
        Button pwChangeBtn = (Button) findViewById(R.id.changePassswordButton);
        AutoCompleteTextView serverSelectAutoComplete = (AutoCompleteTextView) findViewById(R.id.serverSelectAutoComplete);
        EditText userEdit = (EditText) findViewById(R.id.serverUserEdit);
        EditText passEdit = (EditText) findViewById(R.id.serverPwdEdit);

        // password change form
        if (serverSelectAutoComplete.getVisibility() != View.VISIBLE && pwChangeBtn.getVisibility() != View.VISIBLE) {
            EditText passNewEdit = (EditText) findViewById(R.id.serverPwdNewEdit);

            // An empty or blank new password shows no dialog and falls through to the error toast
            // at the end.
            if (passNewEdit.getText().toString().trim().length() > 0) {
                showProgressDialog();
                PasswordChangeTask changePassword = new PasswordChangeTask();
                // The task uses this object only to open its HTTP connections.
                changePassword.callback = new SepiaUploader(this);
                changePassword.server = this.selectedServer;
                changePassword.username = userEdit.getText().toString();
                changePassword.oldPassword = passEdit.getText().toString();
                changePassword.newPassword = passNewEdit.getText().toString();
                changePassword.execute();
                // Skips the error toast; the outcome toast comes from onPostExecute.
                return;
            }
        } else {

            // A server chosen via the intent is kept. Otherwise the name typed now is matched
            // case-insensitively and the first match is used, so text that is not an exact server
            // name leaves it null.
            if(serverSelectAutoComplete.getVisibility() == View.VISIBLE){
                this.selectedServer = null;
                for (Server2 s: servers){
                    if(s.getSrvTxt().toLowerCase().equals(serverSelectAutoComplete.getText().toString().toLowerCase())){
                        this.selectedServer = s;
                        break;
                    }
                }
            }
            // Username and password must be non-blank after trimming, but the untrimmed text is
            // what gets stored.
            if(this.selectedServer != null && userEdit.getText() != null && !userEdit.getText().toString().trim().equals("") &&
                    passEdit.getText() != null && !passEdit.getText().toString().trim().equals("")){

                // update server here (db)
                this.selectedServer.setUsername(userEdit.getText().toString());
                this.selectedServer.setPassword(passEdit.getText().toString());
                // Flags are set before the save so the row is written configured, active and
                // selected in one step.
                this.selectedServer.setConfigured(true);
                this.selectedServer.setActive(true);
                this.selectedServer.setSelected(true);

                // update the server table
                AbstractDao<Server2, ?> server2Dao = daoSession.getServer2Dao();
                server2Dao.save(this.selectedServer);

                // set all others, not selected
                QueryBuilder<Server2> server2Builder = server2Dao.queryBuilder();
                // Runs after the save, so the chosen row is among the results and is skipped by
                // the id comparison; every other selected row is cleared.
                server2Builder.where(Server2Dao.Properties.Selected.eq(true));
                ArrayList<Server2> serversPreviouslySelected = new ArrayList<>(server2Builder.list());
                for (Server2 s: serversPreviouslySelected){
                    if(!s.getSrvId().equals(this.selectedServer.getSrvId())){
                        s.setSelected(false);
                        server2Dao.save(s);
                    }
                }

                Toast.makeText(this, getString(R.string.servermgmt_add_data_success), Toast.LENGTH_SHORT).show();

                // Remove Acitivity
                this.finish();
                return;
            }
        }

        // Reached when the new password is blank, the typed name matches no server, or username or
        // password is blank.
        Toast.makeText(this, getString(R.string.servermgmt_add_data_error), Toast.LENGTH_SHORT).show();
    }

    // show change password form (instead of server choice)
    public void showChangePasswordForm(View v){

        TextView pwLabel = (TextView) findViewById(R.id.tv_server_mgmt_pwd);
        TextView pwNewLabel = (TextView) findViewById(R.id.tv_server_mgmt_pwd_new);
        EditText passNewEdit = (EditText) findViewById(R.id.serverPwdNewEdit);
        Button pwBtn = (Button) findViewById(R.id.changePassswordButton);

        // show new password fields, hide the change button
        pwNewLabel.setVisibility(View.VISIBLE);
        passNewEdit.setVisibility(View.VISIBLE);
        // Hiding this button is what makes the next saveServerData take the password-change
        // branch; the existing password field is relabelled as the old password.
        pwBtn.setVisibility(View.GONE);
        pwLabel.setText(R.string.login_text_oldPassword);
    }

    /**
     * Callers must set all public fields before execute, since doInBackground reads them on a
     * background thread. The result is true only when login succeeds and the second response has
     * SRV equal to "OK".
     */
    class PasswordChangeTask extends AsyncTask<Void, Void, Boolean> {

        public Server2 server;
        public String username;
        public String oldPassword;
        public String newPassword;
        public SepiaUploader callback;

        @Override
        protected void onPreExecute () {
        }

        /**
         * Returns the versionCode as text, or an empty string if the package lookup fails.
         */
        private String getAppVersion() {
            String version = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version += pInfo.versionCode;
                Logger.debug("Version",version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return version;
        }

        /**
         * Text of the form maker, space, model, then ", API " and the SDK level number.
         */
        private String getSystemInfo() {
            return android.os.Build.MANUFACTURER
                    + " " + android.os.Build.MODEL
                    + ", API " + android.os.Build.VERSION.SDK_INT;
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            // Login to server
            LoginData mLoginData = new LoginData();
            mLoginData.tagID = "123456";

            // use credentials from old password
            mLoginData.username = server.getUsername();
            mLoginData.password = server.getPassword();

            mLoginData.version = getAppVersion();
            mLoginData.systemVersion = getSystemInfo();
            mLoginData.language = Locale.getDefault().getLanguage();

            Gson jsonMapper = new Gson();
            String jsonBody = jsonMapper.toJson(mLoginData).toString();
            String encodedBody;
            try {
                // Body is the action name, then "&param=" and the URL-encoded JSON; Java always
                // supports UTF-8, so the unencoded fallback does not run in practice.
                encodedBody = "login&param=" + java.net.URLEncoder.encode(jsonBody, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedBody = "login&param=" + jsonBody;
            }

            HttpURLConnection connection;

            try {
                // No method is set; HttpURLConnection sends a POST once getOutputStream is used.
                connection = callback.openUrlConnection(server.getSrvUrl());
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = connection.getOutputStream();
                os.write(encodedBody.getBytes());
                InputStream is;
                Gson httpJsonMapper = new Gson();

                // Reading the code sends the request; any status other than 200 ends the task with
                // false.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                }else{
                    Logger.debug("changepw", "Login to Server " + server.getSrvId() + " not possible. HTTP Response Code: " + responseCode);
                    return false;
                }

                try {
                    LoginResponse response = httpJsonMapper.fromJson(new InputStreamReader(is), LoginResponse.class);
                    // A missing sepiaConfig counts as a failed login. The session id and login
                    // time are set only on the in-memory object and reach the database only
                    // through the save in onPostExecute.
                    if (response == null || response.sepiaConfig == null) {
                        // no luck
                        Logger.debug("changepw", "Login to Server " + server.getSrvId() + " not possible. Response empty.");
                        return false;
                    }

                    Logger.debug("changepw","Login to Server " + server.getSrvId() + " successfull.");
                    server.setSessionId(response.sepiaConfig.sessionID);
                    server.setLastLogin(new Date());
                } catch (Exception e) {
                    Logger.debug("changepw", "Login to Server " + server.getSrvId() + " not possible (1). Exception: " + e.getLocalizedMessage());
                    return false;
                }

            } catch (MalformedURLException ex) {
                Logger.debug("changepw","Login to Server " + server.getSrvId() + " not possible (2). Exception: " + ex.getLocalizedMessage());
                return false;
            } catch (IOException err) {
                Logger.debug("changepw","Login to Server " + server.getSrvId() + " not possible (3). Exception: " + err.getLocalizedMessage());
                err.printStackTrace();
                return false;
            }catch (Exception ex) {
                Logger.debug("changepw","Login to Server " + server.getSrvId() + " not possible (4). Exception: " + ex.getLocalizedMessage());
                return false;
            }

            //create post data for password change
            jsonMapper = new Gson();
            Map<String, String> postData = new HashMap<>();
            // Gson turns this into a JSON object with keys OLD_PW and NEW_PW; HashMap gives no
            // fixed key order.
            postData.put("OLD_PW", oldPassword);
            postData.put("NEW_PW", newPassword);

            jsonBody = jsonMapper.toJson(postData).toString();

            try {
                // The session id is appended as its own field, outside the encoded JSON and not
                // URL-encoded.
                encodedBody = "passwd&param=" + java.net.URLEncoder.encode(jsonBody, "utf-8") + "&sessionId=" + server.getSessionId();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedBody = "passwd&param=" + jsonBody+ "&sessionId=" + server.getSessionId();
            }

            try {
                // open a new connection for the password change
                connection =  callback.openUrlConnection(server.getSrvUrl());

                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = connection.getOutputStream();
                os.write(encodedBody.getBytes());
                jsonMapper = new Gson();

                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();

                    try {
                        // The reply is read as a map; if SRV is absent, get returns null and the
                        // equals call throws, which the catch below turns into false.
                        HashMap<String,String> res = jsonMapper.fromJson(new InputStreamReader(is), HashMap.class);
                        String jRes = new Gson().toJson(res).toString();

                        Logger.debug("changepw","response: " + jRes);
                        if(res.get("SRV").equals("OK"))
                            return true;
                        else
                            return false;

                    } catch (Exception ex) {
                        Logger.debug("changepw","Exception: " + ex.getLocalizedMessage());
                        return false;
                    }
                } else
                    return false;

            } catch (MalformedURLException ex) {
                Logger.debug("changepw", ex.toString());
            } catch (IOException err) {
                Logger.error("changepw", err.toString());
            } catch (Exception ex) {
                Logger.error("changepw", ex.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread, so the dialog is dismissed before either toast.
            dismissProgressDialog();
            if(success){
                // Saving this object also writes the session id and login time set during
                // doInBackground.
                server.setPassword(newPassword);
                daoSession.getServer2Dao().save(server);
                Toast.makeText(ServerMgmtActivity.this,getString(R.string.servermgmt_password_change_success), Toast.LENGTH_SHORT).show();
                ServerMgmtActivity.this.finish();
            }else{
                // Failure reuses the same message as the credentials form, and the activity stays
                // open so the user can retry.
                Toast.makeText(ServerMgmtActivity.this, getString(R.string.servermgmt_add_data_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
