/*
 * Exercises the welcome screen under Robolectric against a local SepiaServer: server counts and
 * selection, vehicle login, terms, update notices, credential retries, missing network or server,
 * the back dialog, the menu and GPS. AppDriver.configureServer writes the server rows before
 * launch, and each test waits on the server's request counts or on visible UI state, because the
 * screen's work finishes asynchronously. The results are checked through the started intents, the
 * dialogs, SessionState and the Server2 rows.
 */
package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.alternative2.form.SessionState;
import sepiaserver.SepiaServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private SepiaServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app and waits for its start: the servers counted, then the selected one logged in. */
    private WelcomeActivity launchReady(int logins) {
        ActivityController<WelcomeActivity> controller = AppDriver.launch();
        WelcomeActivity welcome = controller.get();
        ProgressBar progress = welcome.findViewById(R.id.welcomeProgress);
        // The start counts as finished once at least the given number of login requests reached
        // the server, the progress bar is back at 0 and the login button is enabled again.
        AppDriver.waitUntil("the start", () -> server.requests("login") >= logins && progress.getProgress() == 0
                && welcome.findViewById(R.id.vehicleLoginBtn).isEnabled());
        return welcome;
    }

    /** Launches the app with no server set up: its start ends in a failed login. */
    private WelcomeActivity launchWithoutServer() {
        WelcomeActivity welcome = AppDriver.launch().get();
        // With no server set up, the start ends with the login error toast, which marks the screen
        // as settled.
        AppDriver.waitUntil("the failed login", () -> welcome.getString(R.string.welcome_toast_login_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        return welcome;
    }

    /**
     * Collects EditTexts depth first in child order, so the list order follows the dialog's layout
     * and callers can pick a field by index.
     */
    private static void collectEditTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static List<Server2> servers() {
        // Rows are ordered by SrvId, so with both servers stored, index 0 is DEMO and index 1 is
        // TEST.
        return SepiaApplication.getInstance().getDaoMaster().newSession().getServer2Dao().queryBuilder()
                .orderAsc(Server2Dao.Properties.SrvId).list();
    }

    @Test
    public void serverListShowsOpenTasksPerServerAndATapSelectsAServer() {
        AppDriver.configureServer("DEMO", "driver", "drive1", true);
        AppDriver.configureServer("TEST", "auditor", "audit1", false);
        WelcomeActivity welcome = AppDriver.launch().get();
        ListView list = welcome.findViewById(R.id.serverSelectionList);
        // The wait treats a negative open task count as not yet loaded, and ends once both rows
        // have a count of zero or more.
        AppDriver.waitUntil("the counts", () -> list.getAdapter().getCount() == 2
                && ((Server2) list.getAdapter().getItem(0)).getNumberOfOpenOnlineTasks() >= 0
                && ((Server2) list.getAdapter().getItem(1)).getNumberOfOpenOnlineTasks() >= 0);
        // driver: 5 open vehicles, one of type Z is not counted; auditor: per location, likewise
        assertEquals("4", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.server_open_tasks)).getText().toString());
        assertEquals("4", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.server_open_tasks)).getText().toString());

        // A click on the second row's view moves the selection from DEMO to TEST in the stored
        // rows.
        list.getAdapter().getView(1, null, list).performClick();
        assertFalse(servers().get(0).getSelected());
        assertTrue(servers().get(1).getSelected());
    }

    @Test
    public void vehicleLoginOpensTheVehicleList() {
        AppDriver.configureServer("DEMO", "driver", "drive1", true);
        // For this setup the start is treated as done after two login requests.
        WelcomeActivity welcome = launchReady(2);
        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        AppDriver.waitForStarted(welcome, FloorcheckActivity.class);
        // The five vehicles come from the login answer, and the row keeps the session id
        // afterwards.
        assertEquals(5, SessionState.getInstance().getVehicles().vehicles.size());
        assertNotNull(servers().get(0).getSessionId());
    }

    @Test
    public void termsAreShownAtLoginAndAnAcceptedLoginGoesOn() {
        // Logging in as this user makes the app show the terms screen before anything else.
        AppDriver.configureServer("DEMO", "newbie", "start1", true);
        ActivityController<WelcomeActivity> controller = AppDriver.launch();
        WelcomeActivity welcome = controller.get();
        Intent terms = AppDriver.waitForStarted(welcome, InformationDisplayActivity.class);

        InformationDisplayActivity info = Robolectric.buildActivity(InformationDisplayActivity.class, terms).setup().get();
        Button accept = info.findViewById(R.id.infoDisplayAccept);
        assertTrue(accept.isShown());
        accept.performClick();
        AppDriver.waitUntil("the terms to be accepted", info::isFinishing);
        // Accepting finishes the terms screen with result 25051 and sends one setTac request.
        assertEquals(25051, shadowOf(info).getResultCode());
        assertEquals(1, server.received("setTac").size());

        // The result is handed back as Android does when returning from a started activity: the
        // welcome screen is stopped, receives the result and is restarted, and only then does the
        // login go on to the vehicle list.
        controller.pause().stop();
        shadowOf(welcome).receiveResult(terms, 25051, null);
        controller.restart().start().resume();
        AppDriver.waitForStarted(welcome, FloorcheckActivity.class);
    }

    @Test
    public void declinedTermsEndTheLogin() {
        AppDriver.configureServer("DEMO", "newbie", "start1", true);
        WelcomeActivity welcome = AppDriver.launch().get();
        Intent terms = AppDriver.waitForStarted(welcome, InformationDisplayActivity.class);
        InformationDisplayActivity info = Robolectric.buildActivity(InformationDisplayActivity.class, terms).setup().get();
        // Declining finishes the screen at once with result 25050, and no setTac request is sent.
        info.findViewById(R.id.infoDisplayDecline).performClick();
        assertTrue(info.isFinishing());
        assertEquals(25050, shadowOf(info).getResultCode());
        assertEquals(0, server.received("setTac").size());
    }

    @Test
    public void anUpdateAnswerOpensAboutWithTheLink() {
        // Logging in as this user gets an update answer, which opens the about screen with the
        // download link shown.
        AppDriver.configureServer("DEMO", "old", "old1", true);
        WelcomeActivity welcome = AppDriver.launch().get();
        Intent about = AppDriver.waitForStarted(welcome, AboutActivity.class);
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView update = screen.findViewById(R.id.about_update);
        assertTrue(update.isShown());
        assertTrue(update.getText().toString().contains("https://sepia.example/app/sepia.apk"));
    }

    @Test
    public void aWrongPasswordAsksForTheCredentialsAndRetries() {
        AppDriver.configureServer("DEMO", "driver", "wrong", true);
        WelcomeActivity welcome = AppDriver.launch().get();
        AlertDialog[] dialogs = new AlertDialog[1];
        // Every shown dialog is checked on each poll, and an array holds the match because a
        // lambda cannot assign a local variable.
        AppDriver.waitUntil("the credentials dialog", () -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shadowOf((AlertDialog) shown).getTitle().toString()
                        .startsWith(welcome.getString(R.string.welcome_invalid_credentials))) {
                    dialogs[0] = (AlertDialog) shown;
                }
            }
            return dialogs[0] != null;
        });
        AlertDialog dialog = dialogs[0];
        assertEquals("Invalid credentials for Sepia Demo", shadowOf(dialog).getTitle().toString());
        List<EditText> fields = new ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        // The second text field of the dialog is the password; confirming retries the login, which
        // then reaches the vehicle list and stores the new password.
        fields.get(1).setText("drive1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitForStarted(welcome, FloorcheckActivity.class);
        assertEquals("drive1", servers().get(0).getPassword());
    }

    @Test
    public void withoutASelectedServerOrNetworkNoLoginStarts() {
        WelcomeActivity welcome = launchWithoutServer();
        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        // With no selected server, the login button opens a dialog and stays enabled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(welcome.findViewById(R.id.vehicleLoginBtn).isEnabled());

        ConnectivityManager connectivity = (ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, even with a server now configured: the button shows the connection
        // alert and starts no activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.configureServer("DEMO", "driver", "drive1", true);
        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        assertEquals(welcome.getString(R.string.alert_message_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeClosingAndTheMenuOpensSettingsAndAbout() {
        WelcomeActivity welcome = launchWithoutServer();
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Pending fragment transactions are run so the back dialog can be found by its tag.
        welcome.getFragmentManager().executePendingTransactions();
        DialogFragment back = (DialogFragment) welcome.getFragmentManager().findFragmentByTag("BACK_DIALOG");
        assertFalse(welcome.isFinishing());
        // The dialog's own back press leaves it showing, so only its neutral button closes the
        // app.
        back.getDialog().onBackPressed();
        assertTrue(back.getDialog().isShowing());
        ((AlertDialog) back.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The close runs from the main looper, so the looper is idled before the finish is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());

        // The menu still starts the settings list and the about screen after the close.
        shadowOf(welcome).clickMenuItem(R.id.menu_settings);
        assertEquals(ServerListActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        shadowOf(welcome).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withGpsOffTheLoginAsksToSwitchItOnAndFixesReachTheSession() {
        AppDriver.configureServer("DEMO", "driver", "drive1", true);
        WelcomeActivity welcome = launchReady(2);
        android.location.LocationManager locations = (android.location.LocationManager)
                welcome.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.5437);
        fix.setLongitude(9.9667);
        // The simulated fix is delivered on the main looper, and after that it reaches
        // SessionState as the last location.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(53.5437, SessionState.getInstance().getLastLocation().getLatitude(), 0.0001);

        // With GPS switched off, the login button shows the GPS dialog instead of logging in; its
        // neutral button opens the location settings, and the login count stays at the two
        // requests of the start.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        welcome.getFragmentManager().executePendingTransactions();
        DialogFragment gps = (DialogFragment) welcome.getFragmentManager().findFragmentByTag("CHECK_GPS_DIALOG");
        ((AlertDialog) gps.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
        assertEquals(2, server.requests("login"));
    }
}
