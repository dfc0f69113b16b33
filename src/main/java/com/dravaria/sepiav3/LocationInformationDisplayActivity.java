/*
 * Fetches and shows the information HTML for one floor-check location, whose oid arrives in the
 * "fcLocOid" intent extra. onCreate shows a progress dialog and starts FetchLocationInfoTask,
 * which finds the selected server, posts a getFcInfo request and parses the JSON reply with Gson.
 * onPostExecute then closes the dialog and either loads the HTML into the WebView or shows an
 * error toast.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import app.alternative2.form.SepiaUploader;
import com.google.gson.Gson;
import logging.Logger;

public class LocationInformationDisplayActivity extends Activity {

    private ProgressDialog progressDialog = null;

    private void dismissProgressDialog() {
        Logger.log("IDA", "Dismiss Progress Dialog");
        if (progressDialog != null) progressDialog.dismiss();
        this.progressDialog = null;
    }

    /**
     * Loaded with a null base URL, so the HTML is rendered as given.
     */
    private void showInfoHtml(String html) {
        WebView webView = findViewById(R.id.web_view);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void showProgressDialog() {
        Logger.log("IDA", "Show Progress Dialog");
        if (progressDialog == null) {
            this.progressDialog = ProgressDialog.show(this, getString(R.string.dialog_loading_title), getString(R.string.svprogresshud_text_loading), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_information);
        // Without the extra the oid is -1, and that value is still sent in the request.
        long locationOid = (long) getIntent().getLongExtra("fcLocOid", -1);
        showProgressDialog();
        FetchLocationInfoTask task = new FetchLocationInfoTask(new SepiaUploader(this), locationOid);
        task.execute();
    }

    class FetchResult {
        public String html;
        public Exception error;
    }

    /**
     * Gson maps the reply's "SRV" member onto srv, which holds the HTML to display.
     */
    class LocationInfoResponse {
        @SerializedName("SRV")
        public String srv;
    }

    class FetchLocationInfoTask extends AsyncTask<Void, Void, FetchResult> {

        private SepiaUploader serverClient;
        private long fcLocOid;

        public FetchLocationInfoTask(SepiaUploader serverClient, long fcLocOid) {
            this.serverClient = serverClient;
            this.fcLocOid = fcLocOid;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected FetchResult doInBackground(Void... params) {

            FetchResult result = new FetchResult();
            SepiaApplication global = (SepiaApplication) getApplication();
            DaoSession daoSession = global.getDaoMaster().newSession();
            Server2Dao serverDao = (Server2Dao) daoSession.getServer2Dao();
            QueryBuilder<Server2> serverQb = serverDao.queryBuilder();
            serverQb.where(Server2Dao.Properties.Selected.eq(true));
            List<Server2> selectedServers = serverQb.list();

            // Exactly one selected server is required. Otherwise the result carries neither html
            // nor an error, and onPostExecute passes its null html to showInfoHtml.
            if (selectedServers.size() == 1) {
                Server2 selectedServer = selectedServers.get(0);
                String srvUrl = selectedServer.getSrvUrl();
                // For oid 42 the body reads getFcInfo&fc_loc_oid=42&sessionId= followed by the
                // selected server's session id.
                String req = "getFcInfo&fc_loc_oid=" + fcLocOid + "&sessionId=" + selectedServer.getSessionId();

                try {
                    HttpURLConnection conn = this.serverClient.openUrlConnection(srvUrl);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    os.write(req.getBytes());

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Gson gson = new Gson();

                        InputStream is = conn.getInputStream();


                        // The whole response body is read as one JSON object; a parse failure
                        // lands in the generic Exception branch and is shown as an error toast.
                        LocationInfoResponse parsedResponse = gson.fromJson(new InputStreamReader(is), LocationInfoResponse.class);
                        result.html = parsedResponse.srv;


                        return result;

                    } else {
                        // A non-200 status yields null, reported as "Code: 0".
                        return null;
                    }


                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    result.error = e1;
                    return result;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    result.error = e1;
                    return result;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    result.error = e2;
                    return result;
                }
            } else {
                Logger.log("IDA", "No selected server");
                return result;
            }
        }

        @Override
        protected void onPostExecute(FetchResult result) {
            dismissProgressDialog();

            // A null result means a non-200 reply; otherwise an error takes precedence over the
            // html.
            if (result == null) {
                Toast.makeText(LocationInformationDisplayActivity.this, getString(R.string.welcome_dialog_text_serverError) + ". Code: 0", Toast.LENGTH_SHORT).show();
            } else if (result.error != null) {
                Toast.makeText(LocationInformationDisplayActivity.this, getString(R.string.welcome_dialog_text_serverError) + ". Error: " + result.error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            } else {
                showInfoHtml(result.html);
            }
        }
    }
}
