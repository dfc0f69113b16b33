/*
 * Drives the app against a local SepiaServer to check the vehicle-check flows from start to end.
 * Each test logs in through AppDriver, opens the vehicle list and taps a vehicle. Robolectric only
 * records the screens an activity starts, so the test builds each next screen from the intent the
 * previous one recorded and feeds its result back with receiveResult. The tests then read the
 * saved FloorcheckVehicle rows through a new DAO session and look at the requests the server
 * received. The @Before method starts the server and registers a camera, and the @After method
 * stops the server, so every test gets a fresh server.
 */
package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.synchronization.SynchronizationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import sepiaserver.SepiaServer;

/** Checking a vehicle of the list: its photos, the confirmation, the rows saved and their upload. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
    /**
     * A new server is made for each test by startServer and stopped by stopServer.
     */
    private SepiaServer server;

    /**
     * Registers camera 0 with ShadowCamera so the camera screen built in takeAndConfirmPhoto has a
     * device to find; the test checks that its preview holds one view.
     */
    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private FloorcheckActivity vehicleList() {
        // Most tests run as this login; the time-limit test passes a different user and password.
        return vehicleList("driver", "drive1");
    }

    private FloorcheckActivity vehicleList(String user, String password) {
        // Clicking the vehicle login button only records an intent. waitForStarted returns that
        // intent, and the list screen is built from it, so the list gets the extras the welcome
        // screen set.
        WelcomeActivity welcome = AppDriver.launchLoggedIn(server, user, password);
        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        return Robolectric.buildActivity(FloorcheckActivity.class,
                AppDriver.waitForStarted(welcome, FloorcheckActivity.class)).setup().get();
    }

    /** Takes the photo the reader asks for with the in-app camera, after a pause of the camera, and confirms it. */
    private void takeAndConfirmPhoto(ReadSepiaActivity reader) {
        // The take-picture click left an intent waiting for a result; taking it off the queue here
        // lets the camera screen be built from exactly what the reader sent.
        Intent cameraIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        SensorManager sensors = (SensorManager) AppDriver.app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added before the camera screen is set up, because the next assertion
        // expects the screen to have registered a sensor listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The pause and resume after setup make the camera screen go through a stop and a restart
        // of its preview; the preview must still hold exactly one child afterwards.
        SepiaCameraActivity camera = Robolectric.buildActivity(SepiaCameraActivity.class, cameraIntent).setup().pause().resume().get();
        assertEquals(1, ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildCount());
        assertTrue(!shadowOf(sensors).getListeners().isEmpty());
        camera.takePicture(null);
        // Reads the static field sharedCamera of CameraFragment through AppDriver and fires its
        // autofocus callback with success, because the picture in this flow goes on only from that
        // callback.
        Camera device = AppDriver.staticField(app.sepia.camera.CameraFragment.class, "sharedCamera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        // The camera screen finishes once it has set its result, so waiting for isFinishing means
        // the result intent is ready to read.
        AppDriver.waitUntil("the photo", camera::isFinishing);
        // Hands the camera's result back to the reader as the system would. The reader then starts
        // the confirmation screen, whose intent is taken next.
        shadowOf(reader).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        Intent confirmIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        SepiaConfirmationActivity confirmation = Robolectric.buildActivity(SepiaConfirmationActivity.class, confirmIntent).setup().get();
        confirmation.confirmImage(null);
        // Passes on whatever result code the confirmation set instead of forcing RESULT_OK, so the
        // reader's handling of that code is what gets tested.
        shadowOf(reader).receiveResult(confirmIntent, shadowOf(confirmation).getResultCode(), shadowOf(confirmation).getResultIntent());
    }

    /**
     * A new session each call makes the rows come from the database and not from objects an
     * earlier session still holds.
     */
    private static List<FloorcheckVehicle> saved() {
        return SepiaApplication.getInstance().getDaoMaster().newSession().getFloorcheckVehicleDao().loadAll();
    }

    @Test
    public void aCheckedVehicleIsSavedAndUploaded() {
        FloorcheckActivity list = vehicleList();
        ReadSepiaActivity reader = Robolectric.buildActivity(ReadSepiaActivity.class, AppDriver.tapVehicle(list, "4714")).setup().get();
        reader.findViewById(R.id.read_sepia_take_picture).performClick();
        takeAndConfirmPhoto(reader);
        assertTrue(reader.isFinishing());

        List<FloorcheckVehicle> saved = SepiaApplication.getInstance().getDaoMaster().newSession()
                .getFloorcheckVehicleDao().loadAll();
        assertEquals(1, saved.size());
        assertEquals(AuditObjectStatus.READYTOSYNC, saved.get(0).getStatus());
        assertEquals(1, saved.get(0).getImages().size());

        // Creates the service and delivers one start command with flags 0 and startId 1, as the
        // system would for one startService call.
        Robolectric.buildService(SynchronizationService.class).create().startCommand(0, 1);
        // Polls the status with a new session each time, because the upload runs in the background
        // and finishes later.
        AppDriver.waitUntil("the upload", () -> SepiaApplication.getInstance().getDaoMaster().newSession()
                .getFloorcheckVehicleDao().loadAll().get(0).getStatus() == AuditObjectStatus.COMPLETE);
        assertEquals("4714", server.received("checkIn").get(0).getAsJsonObject().getAsJsonObject("data").get("objId").getAsString());
        assertEquals(1, server.received("savePic").size());
    }

    @Test
    public void photosTakenPastTheTimeLimitAreDropped() throws Exception {
        FloorcheckActivity list = vehicleList("hurry", "hurry1");
        ReadSepiaActivity reader = Robolectric.buildActivity(ReadSepiaActivity.class, AppDriver.tapVehicle(list, "4711")).setup().get();
        reader.findViewById(R.id.read_sepia_take_picture).performClick();
        takeAndConfirmPhoto(reader);
        // 1100 ms is the pause this test counts on to put the second photo past the time limit of
        // the hurry login.
        Thread.sleep(1100);
        takeAndConfirmPhoto(reader);
        assertEquals(reader.getString(R.string.controller_vehicles_photo_timelimit_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(saved().isEmpty());
        assertTrue(app.alternative2.form.SessionState.getInstance().getPhotoList().isEmpty());
    }

    @Test
    public void notHereWithAFormChecksItsFieldsAndSavesTheReason() {
        FloorcheckActivity list = vehicleList();
        ReadSepiaActivity reader = Robolectric.buildActivity(ReadSepiaActivity.class, AppDriver.tapVehicle(list, "4711")).setup().get();
        reader.findViewById(R.id.floorcheck_button_nothere).performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(reasons).clickOnItem(1);
        Intent formIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals("11", formIntent.getStringExtra("alt_id"));

        Alternative2FormActivity form = Robolectric.buildActivity(Alternative2FormActivity.class, formIntent).setup().get();
        List<EditText> fields = new ArrayList<>();
        // The fields are collected depth-first in layout order, so index 0 and index 1 are the
        // first two EditTexts of the form.
        collect(form.findViewById(R.id.form_fields), fields);
        form.findViewById(R.id.form_save).performClick();
        assertEquals(form.getString(R.string.form_mandatory_missing), ShadowToast.getTextOfLatestToast());
        fields.get(0).setText("Meier & Sons");
        fields.get(1).setText("12a");
        form.findViewById(R.id.form_save).performClick();
        assertEquals(form.getString(R.string.form_number_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        fields.get(1).setText("12500");
        form.findViewById(R.id.form_save).performClick();
        assertTrue(form.isFinishing());

        shadowOf(reader).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Handling the form result adds a DialogFragment through a transaction; running the
        // pending transactions puts it at index 0 of the fragment list.
        reader.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment sent = (android.app.DialogFragment) reader.getFragmentManager().getFragments().get(0);
        ((AlertDialog) sent.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the neutral button posted to the main looper, so the vehicle row exists
        // before saved() reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FloorcheckVehicle vehicle = saved().get(0);
        assertEquals("11", vehicle.getAbsentReason());
        assertEquals(2, vehicle.getResults().size());
        // The value typed into the second field ends up as the second result, at index 1.
        assertEquals("12500", vehicle.getResults().get(1).getAdfN());
    }

    @Test
    public void aSignatureIsSavedAsThePictureOfItsVehicle() {
        FloorcheckActivity list = vehicleList();
        // recreate() rebuilds the screen once after setup, so the saving must also work after the
        // activity is recreated.
        SignaturesActivity signature = Robolectric.buildActivity(SignaturesActivity.class, AppDriver.tapVehicle(list, "4713")).setup().recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View accept = signature.findViewById(R.id.buttonAccept);
        int[] at = new int[2];
        // getLocationInWindow gives the top-left corner. Adding half the width and half the height
        // hits the centre: at (0, 500) with a 200×100 button the touch lands at (100, 550).
        accept.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // obtain takes downTime and eventTime 0, the action, x, y and metaState 0; the same
            // point is used for both events, so it counts as a tap.
            signature.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + accept.getWidth() / 2f, at[1] + accept.getHeight() / 2f, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(signature.isFinishing());
        FloorcheckVehicle vehicle = saved().get(0);
        assertEquals("4713", vehicle.getObjectId());
        assertEquals("Z", vehicle.getImages().get(0).getType());
        assertTrue(new java.io.File(vehicle.getImages().get(0).getPath()).length() > 0);
    }

    private static void collect(android.view.View view, List<EditText> found) {
        // An EditText is collected and not searched further; any other ViewGroup is searched child
        // by child in order, and other views are skipped.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
