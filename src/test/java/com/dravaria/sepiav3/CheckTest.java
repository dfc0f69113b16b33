package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.synchronization.SynchronizationService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import sepiaserver.SepiaServer;

/** Checking a vehicle of the list: its photos, the confirmation, the rows saved and their upload. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
    private SepiaServer server;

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
        AppDriver.configureServer("DEMO", "driver", "drive1", true);
        WelcomeActivity welcome = AppDriver.launch().get();
        AppDriver.waitUntil("the start", () -> server.requests("login") >= 2
                && ((android.widget.ProgressBar) welcome.findViewById(R.id.welcomeProgress)).getProgress() == 0);
        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        return Robolectric.buildActivity(FloorcheckActivity.class,
                AppDriver.waitForStarted(welcome, FloorcheckActivity.class)).setup().get();
    }

    /** Takes the photo the reader asks for with the in-app camera and confirms it. */
    private void takeAndConfirmPhoto(ReadSepiaActivity reader) {
        Intent cameraIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        SepiaCameraActivity camera = Robolectric.buildActivity(SepiaCameraActivity.class, cameraIntent).setup().get();
        camera.takePicture(null);
        Camera device = AppDriver.staticField(app.sepia.camera.CameraFragment.class, "sharedCamera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        AppDriver.waitUntil("the photo", camera::isFinishing);
        shadowOf(reader).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        Intent confirmIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        SepiaConfirmationActivity confirmation = Robolectric.buildActivity(SepiaConfirmationActivity.class, confirmIntent).setup().get();
        confirmation.confirmImage(null);
        shadowOf(reader).receiveResult(confirmIntent, shadowOf(confirmation).getResultCode(), shadowOf(confirmation).getResultIntent());
    }

    @Test
    public void aCheckedVehicleIsSavedAndUploaded() {
        FloorcheckActivity list = vehicleList();
        ListView vehicles = list.findViewById(R.id.floorcheck_list);
        int bmw = -1;
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            if ("4714".equals(((com.dravaria.sepiav3.model.Vehicle) vehicles.getAdapter().getItem(i)).oid)) {
                bmw = i;
            }
        }
        shadowOf(vehicles).performItemClick(bmw);
        ReadSepiaActivity reader = Robolectric.buildActivity(ReadSepiaActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        reader.findViewById(R.id.read_sepia_take_picture).performClick();
        takeAndConfirmPhoto(reader);
        assertTrue(reader.isFinishing());

        List<FloorcheckVehicle> saved = SepiaApplication.getInstance().getDaoMaster().newSession()
                .getFloorcheckVehicleDao().loadAll();
        assertEquals(1, saved.size());
        assertEquals(AuditObjectStatus.READYTOSYNC, saved.get(0).getStatus());
        assertEquals(1, saved.get(0).getImages().size());

        Robolectric.buildService(SynchronizationService.class).create().startCommand(0, 1);
        AppDriver.waitUntil("the upload", () -> SepiaApplication.getInstance().getDaoMaster().newSession()
                .getFloorcheckVehicleDao().loadAll().get(0).getStatus() == AuditObjectStatus.COMPLETE);
        assertEquals("4714", server.received("checkIn").get(0).getAsJsonObject().getAsJsonObject("data").get("objId").getAsString());
        assertEquals(1, server.received("savePic").size());
    }
}
