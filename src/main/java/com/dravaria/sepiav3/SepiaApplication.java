/*
 * Sets up process-wide state when the application starts and exposes it through a static instance.
 * That state is a job manager whose log output goes to Logger, one shared CheckInRecord, and a
 * greenDAO master over the "sepia-db" database, from which activities open their own sessions.
 * Startup also moves a single configured server URL, together with the legacy user name and
 * password, into per-server credentials. It does this once, by then recording the URL in the
 * selected-server set.
 */
package com.dravaria.sepiav3;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dravaria.sepiav3.dbModel.MySQLiteOpenHelper;
import com.dravaria.sepiav3.dbModel.gen.DaoMaster;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger;

import nfc.CheckInRecord;

import org.greenrobot.greendao.database.Database;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

public class SepiaApplication extends Application {
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private CheckInRecord appState;
    private JobManager jobManager;
    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    protected static SepiaApplication instance;

    private SharedPreferences defaultPrefs;
    private SharedPreferences serverPrefs;

    private void initJobManager() {
        CustomLogger jobLogger = new CustomLogger() {
            @Override
            public boolean isDebugEnabled() {
                // Debug messages are always forwarded rather than filtered by level.
                return true;
            }

            @Override
            public void d(String format, Object... args) {
                Logger.debug("JOBS", String.format(format, args));
            }

            @Override
            public void e(String format, Object... args) {
                Logger.error("JOBS", String.format(format, args));
            }

            @Override
            public void e(Throwable t, String format, Object... args) {
                Logger.errorWithCause("JOBS", String.format(format, args), t);
            }
        };

        // Job manager configuration built with the logger that forwards messages to Logger
        // under the "JOBS" tag.
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(jobLogger)
                .minConsumerCount(1)
                .maxConsumerCount(4)
                .loadFactor(3)
                .consumerKeepAlive(60)
                .build();

        jobManager = new JobManager(this, configuration);
    }

    public static SepiaApplication getInstance() {
        return instance;
    }

    private void updateServerPreferences() {
        SharedPreferences.Editor pedit = defaultPrefs.edit();
        SharedPreferences.Editor pedit2 = serverPrefs.edit();

        // Copied because the set returned by getStringSet must not be modified; the copy is
        // extended and written back below.
        Set<String> selectedServers = new HashSet<String>(defaultPrefs.getStringSet("SEPIA_SELECTED_SERVERS", new HashSet<String>()));
        String sepiaUrl = defaultPrefs.getString("SEPIA_SERVER_URL", "");

        Logger.debug("UPDATE_PREFS", "SEPIA_URL: " + sepiaUrl + " SELECTED_SERVER: "+selectedServers.size());

        // The migration runs only while a server URL is set and no server has been selected yet;
        // once it adds the URL below, later starts skip it.
        if (!"".equals(sepiaUrl) && selectedServers.size() == 0) {
            // The two arrays are read as parallel lists: the URL's position in the values array
            // picks the server name at the same position in the other, so a URL at index 1 pairs
            // with serverUrls[1].
            List<String> urlArr = Arrays.asList(getResources().getStringArray(R.array.serverUrlsValues));
            List<String> serverArr = Arrays.asList(getResources().getStringArray(R.array.serverUrls));

            Logger.debug("UPDATE_PREFS", "URLARR: " + urlArr.size() + " SERVERARR: "+serverArr.size());

            if (urlArr.contains(sepiaUrl)){
                Logger.debug("UPDATE_PREFS", "URLARR contains SEPIA_URL!");
                int index = urlArr.indexOf(sepiaUrl);
                Logger.debug("UPDATE_PREFS", "index: "+index);
                ServerAccount serverAccount = new ServerAccount(serverArr.get(index), urlArr.get(index));
                String userName = serverAccount.getUser(this);
                String password = serverAccount.getPassword(this);

                Logger.debug("UPDATE_PREFS", "NEW Properties.. getUserForThis: "+userName);
                Logger.debug("UPDATE_PREFS", "NEW Properties.. getPWDForThis: " + ("".equals(password) ? "" : "****"));

                // Legacy credentials are copied only when the account has neither a user name nor
                // a password stored, so existing per-server credentials are never overwritten.
                if ("".equals(userName) && "".equals(password)){
                    Logger.debug("UPDATE_PREFS", "Both empty!");
                    boolean pedit2_success = ServerAccount.saveCredentials(serverAccount, defaultPrefs.getString ("SEPIA_USERNAME", ""), defaultPrefs.getString("SEPIA_PASSWORD", ""), getApplicationContext());
                    selectedServers.add(sepiaUrl);
                    pedit.putStringSet("SEPIA_SELECTED_SERVERS", selectedServers);
                    // commit writes synchronously and reports whether the write reached storage,
                    // which the toasts below report.
                    boolean pedit_success = pedit.commit();
                    if (!pedit_success) {
                        Toast.makeText(this, "ERROR: update server preferences failed.", Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(this, "Update server preferences successful.", Toast.LENGTH_SHORT).show();
                    if (!pedit2_success) {
                        Toast.makeText(this, "ERROR: update default preferences failed.", Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(this, "Update default preferences successful.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public CheckInRecord getAppState() {
        return appState;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initJobManager();
        instance = this;
        // One CheckInRecord is shared by every screen through getAppState and lives as long as the
        // process.
        appState = new CheckInRecord();
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, "sepia-db", null);
        Database db = helper.getWritableDb();
        daoMaster = new DaoMaster(db);
        // No session is kept here; callers such as ServerListActivity open their own through
        // getDaoMaster().newSession().
        daoSession = null;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Mode 0 is MODE_PRIVATE.
        serverPrefs = getSharedPreferences("ServerData", 0);

        // Check preferences for server data
        updateServerPreferences();
    }
}
