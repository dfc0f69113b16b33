package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dravaria.sepiav3.dbModel.Server2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void vehicleLoginListsTheVehiclesOfTheSession() {
        AppDriver.configureServer("DEMO", "driver", "drive1", true);
        ActivityController<WelcomeActivity> controller = AppDriver.launch();
        WelcomeActivity welcome = controller.get();
        ListView servers = welcome.findViewById(R.id.serverSelectionList);
        AppDriver.waitUntil("the server list", () -> servers.getAdapter().getCount() == 1
                && ((Server2) servers.getAdapter().getItem(0)).getSrvUrl().startsWith("http://127.0.0.1"));

        welcome.findViewById(R.id.vehicleLoginBtn).performClick();
        Intent list = AppDriver.waitForStarted(welcome, FloorcheckActivity.class);
        assertEquals(4, SessionState.getInstance().getVehicles().vehicles.size());
        assertTrue(list != null);
    }
}
