/*
 * Displays HTML text passed in the launching intent and lets the user accept or decline it, or
 * only confirm it, depending on the "tac" extra. Accepting runs AcceptInfoTask, which looks up the
 * selected server in the greenDAO database, posts a setTac request with that server's session id
 * and returns an AcceptResult to the UI thread. The activity finishes with result code 25051 on a
 * confirmed acceptance and 25050 on decline; failures only show a toast and leave it open.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Scanner;

import app.alternative2.form.SepiaUploader;
import logging.Logger;

public class InformationDisplayActivity extends Activity {

    private ProgressDialog progressDialog = null;

    /**
     * Can be called with no dialog showing, and leaves the field null so a later
     * showProgressDialog creates a new dialog.
     */
    private void dismissProgressDialog() {
        Logger.log("IDA", "Dismiss Progress Dialog");
        if (progressDialog != null) progressDialog.dismiss();
        this.progressDialog = null;
    }

    private void showProgressDialog() {
        Logger.log("IDA", "Show Progress Dialog");
        // Guarded so that repeated accept taps while a request runs do not stack dialogs.
        if (progressDialog == null) {
            this.progressDialog = ProgressDialog.show(this, getString(R.string.dialog_loading_title), getString(R.string.svprogresshud_text_loading), true);
        }
    }

    public void acceptInfo(View sender) {
        showProgressDialog();
        AcceptInfoTask task = new AcceptInfoTask(new SepiaUploader(this));
        task.execute();
    }

    public void declineInfo(View sender) {
        // The caller tells decline from acceptance by this code versus 25051.
        setResult(25050);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_display);
        String tac = (String) getIntent().getStringExtra("tac");
        String tacHtml = (String) getIntent().getStringExtra("tacHtml");

        WebView webView = findViewById(R.id.web_view);
        webView.loadDataWithBaseURL(null, tacHtml, "text/html", "UTF-8", null);
        // "C" shows the accept and decline pair; any other value shows only the OK button.
        if (tac.equals("C")) {
            Button decline = findViewById(R.id.infoDisplayDecline);
            Button accept = findViewById(R.id.infoDisplayAccept);
            decline.setVisibility(View.VISIBLE);
            accept.setVisibility(View.VISIBLE);
        } else {
            Button ok = findViewById(R.id.infoDisplayOk);
            ok.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The task's outcome: error is set when the request threw, and accepted is true only when the
     * server confirmed. Both stay at their defaults when no request was made.
     */
    class AcceptResult {
        public Exception error;
        public boolean accepted;
    }

    class AcceptInfoTask extends AsyncTask<Void, Void, AcceptResult> {

        private SepiaUploader serverClient;

        public AcceptInfoTask(SepiaUploader serverClient) {
            this.serverClient = serverClient;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AcceptResult doInBackground(Void... params) {
            AcceptResult result = new AcceptResult();
            SepiaApplication global = (SepiaApplication) getApplication();
            DaoSession daoSession = global.getDaoMaster().newSession();
            Server2Dao serverDao = (Server2Dao) daoSession.getServer2Dao();
            QueryBuilder<Server2> serverQb = serverDao.queryBuilder();
            serverQb.where(Server2Dao.Properties.Selected.eq(true));
            List<Server2> selectedServers = serverQb.list();

            // The request is sent only when exactly one server row is marked selected; zero or
            // several return an empty result, which ends as the "Code: 1" toast.
            if (selectedServers.size() == 1) {
                Server2 selectedServer = selectedServers.get(0);
                String srvUrl = selectedServer.getSrvUrl();
                // Sent as a form-encoded body; the session id comes from the selected server row.
                String req = "setTac&param=ok&sessionId=" + selectedServer.getSessionId();

                try {
                    HttpURLConnection conn = this.serverClient.openUrlConnection(srvUrl);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    os.write(req.getBytes());

                    // Any status other than 200 returns null, which onPostExecute reports as
                    // "Code: 0".
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        Scanner s = new Scanner(in);

                        String returnValue = "";
                        // Scanner splits on whitespace, so the tokens are joined without spaces.
                        // For example, a reply of {"SRV": "OK"} becomes {"SRV":"OK"}.
                        while (s.hasNext()) {
                            String next = s.next();
                            returnValue += next;
                        }
                        Logger.log("IDA", "RetVal: " + returnValue);
                        // Acceptance needs both "srv" and "ok" somewhere in the lowercased reply,
                        // with no other parsing.
                        result.accepted = returnValue != null && returnValue.toLowerCase().contains("srv") && returnValue.toLowerCase().contains("ok");
                        return result;

                    } else {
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
        protected void onPostExecute(AcceptResult result) {
            dismissProgressDialog();

            if (result == null) {
                Toast.makeText(InformationDisplayActivity.this, getString(R.string.welcome_dialog_text_serverError) + ". Code: 0", Toast.LENGTH_SHORT).show();
            } else if (result.error != null) {
                Toast.makeText(InformationDisplayActivity.this, getString(R.string.welcome_dialog_text_serverError) + ". Error: " + result.error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            } else if (result.accepted) {
                setResult(25051);
                finish();
            } else {
                Toast.makeText(InformationDisplayActivity.this, getString(R.string.welcome_dialog_text_serverError) + ". Code: 1", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
