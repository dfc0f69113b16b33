/*
 * Checks the jobs that read an NFC-V tag: the document check, the check-in and the sale, along
 * with the launcher menu that opens the last two. startServer also declares the NFC feature and
 * enables the adapter, which the switched-off test takes back one by one. Each tag is a
 * FakeNfcVTag put into an ACTION_TECH_DISCOVERED intent and delivered with newIntent to the screen
 * under test. confirm() clicks the dialog that follows and runs the posted work. The tests then
 * check the requests the server received and the blocks written on the fake tag.
 */
package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sepiaserver.SepiaServer;

/** The jobs that read an NFC-V tag: documents, check-in and sale. */
@RunWith(RobolectricTestRunner.class)
public class NfcJobsTest {
    /**
     * The UID of a box, given first byte first. The app is expected to send it as the hex text
     * E00223000000A001.
     */
    private static final byte[] BOX_A001 = {(byte) 0xE0, 0x02, 0x23, 0x00, 0x00, 0x00, (byte) 0xA0, 0x01};
    private SepiaServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        // The app sees NFC only with the feature declared and the adapter enabled;
        // nfcSwitchedOffOrMissingIsReported takes each of these back in turn.
        shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(AppDriver.app())).setEnabled(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent tagIntent(FakeNfcVTag tag) {
        // tag() builds a new Tag each call, while the blocks and the password state stay on the
        // FakeNfcVTag.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag());
    }

    private ActivityController<ReadDocumentActivity> openFirstDocument() {
        WelcomeActivity welcome = AppDriver.launchLoggedIn(server, "driver", "drive1");
        welcome.findViewById(R.id.documentLoginBtn).performClick();
        DocumentCheck documents = Robolectric.buildActivity(DocumentCheck.class,
                AppDriver.waitForStarted(welcome, DocumentCheck.class)).setup().get();
        shadowOf((ListView) documents.findViewById(R.id.documentcheck_list)).performItemClick(0);
        // Returns the controller and not the activity, so tests can deliver tag intents with
        // newIntent, which reaches the screen's onNewIntent.
        return Robolectric.buildActivity(ReadDocumentActivity.class, shadowOf(documents).getNextStartedActivity()).setup();
    }

    private static void confirm() {
        // Clicks the positive button of the latest dialog, then idles the main looper so the work
        // the click posted, such as a send, has been started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDocumentTagIsSentWithTheDocumentAndTheBox() {
        ActivityController<ReadDocumentActivity> reader = openFirstDocument();
        reader.newIntent(tagIntent(new FakeNfcVTag(BOX_A001, new byte[4])));
        confirm();
        assertTrue(reader.get().isFinishing());
        AppDriver.waitUntil("the checkDoc", () -> server.received("checkDoc").size() == 1);
        JsonObject sent = server.received("checkDoc").get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("9001", sent.get("objId").getAsString());
        // The uid is the UID bytes written as hex, first byte first: E0 02 23 00 00 00 A0 01 gives
        // "E00223000000A001".
        assertEquals("E00223000000A001", sent.get("uid").getAsString());
    }

    @Test
    public void aReasonGivenOfflineIsSentWithTheNextDocument() {
        ActivityController<ReadDocumentActivity> reader = openFirstDocument();
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info that was active is kept so that it can be put back later in this test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network as the active one makes the app treat the device as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        reader.get().documentNotHere(null);
        // Item 1 of the reason list is the reason that appears later as "At the bank + lender".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        assertTrue(reader.get().isFinishing());
        // A second reader, built without an intent, reads a box while still offline; the server
        // must get no checkDoc request at all.
        Robolectric.buildActivity(ReadDocumentActivity.class).setup().newIntent(tagIntent(new FakeNfcVTag(BOX_A001, new byte[4])));
        confirm();
        assertEquals(0, server.requests("checkDoc"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ActivityController<ReadDocumentActivity> next = Robolectric.buildActivity(ReadDocumentActivity.class).setup();
        // Differs from BOX_A001 only in the last byte, so its uid ends in A002.
        byte[] boxA002 = BOX_A001.clone();
        boxA002[7] = 0x02;
        next.newIntent(tagIntent(new FakeNfcVTag(boxA002, new byte[4])));
        confirm();
        // Back online, one tag read must send all three checks in order: first the held reason,
        // then the box read offline, then the new box.
        AppDriver.waitUntil("the three checkDocs", () -> server.received("checkDoc").size() == 3);
        JsonObject reason = server.received("checkDoc").get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("At the bank + lender", reason.get("nokResult").getAsString());
        assertEquals("9001", reason.get("objId").getAsString());
        assertEquals("E00223000000A001", server.received("checkDoc").get(1).getAsJsonObject().getAsJsonObject("data").get("uid").getAsString());
        assertEquals("E00223000000A002", server.received("checkDoc").get(2).getAsJsonObject().getAsJsonObject("data").get("uid").getAsString());
    }

    @Test
    public void nfcSwitchedOffOrMissingIsReported() {
        // With the adapter switched off, the first reader must report that NFC is not activated.
        shadowOf(NfcAdapter.getDefaultAdapter(AppDriver.app())).setEnabled(false);
        ActivityController<ReadDocumentActivity> reader = openFirstDocument();
        assertEquals(AppDriver.app().getString(R.string.readbox_nfcnotactivated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the feature removed as well, a new reader built from the same intent must report
        // that NFC is not available.
        shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        Robolectric.buildActivity(ReadDocumentActivity.class, reader.getIntent()).setup().pause();
        assertEquals(AppDriver.app().getString(R.string.readbox_nfcnotavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Logs the driver in and taps the vehicle in the list, as the check-in and the sale start from it. */
    private void selectVehicle(String oid) {
        WelcomeActivity welcome = AppDriver.launchLoggedIn(server, "driver", "drive1");
        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        FloorcheckActivity list = Robolectric.buildActivity(FloorcheckActivity.class,
                AppDriver.waitForStarted(welcome, FloorcheckActivity.class)).setup().get();
        AppDriver.tapVehicle(list, oid);
    }

    /** Starts the menu as the phone's launcher does: the launcher entry with the menu's label, as the package manager resolves it. */
    private static NavigationActivity openMenuFromLauncher() throws ClassNotFoundException {
        // Looks for the launcher entries of this package whose label matches the menu's label. The
        // activity class is loaded from the entry's name, and asSubclass fails unless it extends
        // NavigationActivity.
        PackageManager packages = AppDriver.app().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppDriver.app().getPackageName());
        ActivityInfo entry = packages.queryIntentActivities(launcher, 0).stream()
                .filter(info -> AppDriver.app().getString(R.string.navigation_launcher_label).contentEquals(info.loadLabel(packages)))
                .findFirst().orElseThrow(() -> new AssertionError("no launcher entry for the menu")).activityInfo;
        // setClassName makes the launcher intent point at that one entry, and NEW_TASK is added as
        // a launcher adds it.
        Intent launch = launcher.setClassName(entry.packageName, entry.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(Class.forName(entry.name).asSubclass(NavigationActivity.class), launch).setup().get();
    }

    @Test
    public void aCheckInWritesTheTagAndSendsTheCheckAndItsPhoto() throws Exception {
        selectVehicle("4714");
        NavigationActivity menu = openMenuFromLauncher();
        menu.openCheckIn(null);
        ActivityController<PerformeCheckInActivity> checkIn = Robolectric.buildActivity(PerformeCheckInActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        // The fake stores a block only when the write is accepted, and it refuses blocks from 2 on
        // until the password 0,0,0,2 has been presented.
        FakeNfcVTag box = new FakeNfcVTag(new byte[]{(byte) 0xE0, 0x02, 0x23, 0, 0, 0, 0, 0x04}, new byte[]{0, 0, 0, 2});
        checkIn.newIntent(tagIntent(box));
        // Four blocks are stored after the check-in has handled the tag.
        assertEquals(4, box.blocks.size());
        // parseTag must turn down both an empty array and 14 zero bytes.
        assertFalse(app.alternative2.form.NfcUtils.parseTag(new byte[0], new nfc.CheckInRecord()));
        assertFalse(app.alternative2.form.NfcUtils.parseTag(new byte[14], new nfc.CheckInRecord()));

        // Handling the tag adds a take-photo DialogFragment through a transaction; running the
        // pending transactions makes it index 0, and its neutral button starts the capture.
        checkIn.get().getFragmentManager().executePendingTransactions();
        android.app.DialogFragment takePhoto = (android.app.DialogFragment) checkIn.get().getFragmentManager().getFragments().get(0);
        ((AlertDialog) takePhoto.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(checkIn.get()).getNextStartedActivityForResult().intent;
        // The capture intent names its output file in EXTRA_OUTPUT. The test creates the folders,
        // writes a 40×30 JPEG there with ImageIO as a camera app would, and returns RESULT_OK with
        // no data.
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        new java.io.File(output.getPath()).getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new java.io.File(output.getPath()));
        shadowOf(checkIn.get()).receiveResult(capture, Activity.RESULT_OK, null);

        // Waits for both requests together, since the check-in and its photo are sent separately.
        AppDriver.waitUntil("the check-in", () -> server.received("checkIn").size() == 1 && server.received("savePic").size() == 1);
        JsonObject sent = server.received("checkIn").get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("4714", sent.get("objId").getAsString());
        // The uid is the box's UID in hex: E0 02 23 00 00 00 00 04 gives "E002230000000004".
        assertEquals("E002230000000004", sent.get("uid").getAsString());
    }

    @Test
    public void aSaleAuthenticatesWritesTheTagAndChecksOut() throws Exception {
        selectVehicle("4711");
        NavigationActivity menu = openMenuFromLauncher();
        menu.openSold(null);
        ActivityController<SellVehicleActivity> sale = Robolectric.buildActivity(SellVehicleActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        FakeNfcVTag box = new FakeNfcVTag(new byte[]{(byte) 0xE0, 0x02, 0x23, 0, 0, 0, 0, 0x01}, new byte[4]);
        sale.newIntent(tagIntent(box));
        // The sale must leave two blocks stored on the fake before its checkOut with uid
        // E002230000000001 is checked.
        assertEquals(2, box.blocks.size());
        AppDriver.waitUntil("the checkOut", () -> server.received("checkOut").size() == 1);
        assertEquals("E002230000000001", server.received("checkOut").get(0).getAsJsonObject()
                .getAsJsonObject("data").get("uid").getAsString());
    }

    @Test
    public void theMenuOpensThePictureScreenForTheSelectedVehicleAndTheList() throws Exception {
        selectVehicle("4714");
        NavigationActivity menu = openMenuFromLauncher();
        menu.openTakePhoto(null);
        Intent pictures = shadowOf(menu).getNextStartedActivity();
        // The picture screen gets the selected vehicle's id as PARAM_OID; it is then built to
        // check that its container exists.
        assertEquals("4714", pictures.getStringExtra("PARAM_OID"));
        assertTrue(Robolectric.buildActivity(TakePicActivity.class, pictures).setup().get().findViewById(R.id.container) != null);
        menu.openFloorcheck(null);
        // The same menu must also open the vehicle list.
        assertEquals(FloorcheckActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
