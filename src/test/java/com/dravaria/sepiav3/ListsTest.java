/*
 * Checks the list screens that the logins open: the vehicle list with its search and VIN scan, the
 * location groups, the location information page, the done list, the documents, and the add-unit
 * button. login() clicks a welcome button, waits for the intent it started and builds that screen,
 * and rows() counts the adapter behind a ListView. The expected counts come from the data the
 * SepiaServer holds for each user. A new server is started before each test and stopped after it.
 */
package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.alternative2.form.SessionState;
import sepiaserver.SepiaServer;

/** The lists the logins open: vehicles (with the search), locations, location info, done, documents. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * A new server for each test, started by startServer and stopped by stopServer.
     */
    private SepiaServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with the given user through the welcome screen's button and answers the screen it opens. */
    private <T extends android.app.Activity> T login(String user, String password, int button, Class<T> screen) {
        WelcomeActivity welcome = AppDriver.launchLoggedIn(server, user, password);
        welcome.findViewById(button).performClick();
        // Robolectric only records the start, so the intent is taken here and the screen is built
        // from it with the extras the welcome screen set.
        Intent intent = AppDriver.waitForStarted(welcome, screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int rows(android.app.Activity screen, int list) {
        // Counts the adapter rather than the child views, so the number follows the filter whether
        // or not the rows are laid out.
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void theVehicleListIsFilteredByTheSearch() {
        FloorcheckActivity vehicles = login("driver", "drive1", R.id.vehicleLoginBtn, FloorcheckActivity.class);
        // Five rows without a search. Each of the two search texts below leaves exactly one row.
        assertEquals(5, rows(vehicles, R.id.floorcheck_list));
        ((EditText) vehicles.findViewById(R.id.floorcheck_inputSearch)).setText("golf");
        // The filter runs asynchronously, so the count is polled instead of checked right after
        // setText.
        AppDriver.waitUntil("the filter", () -> rows(vehicles, R.id.floorcheck_list) == 1);
        ((EditText) vehicles.findViewById(R.id.floorcheck_inputSearch)).setText("wauzzz");
        AppDriver.waitUntil("the filter", () -> rows(vehicles, R.id.floorcheck_list) == 1);
        vehicles.findViewById(R.id.floorcheck_clear_search).performClick();
        // The clear button must bring the list back to all five rows.
        AppDriver.waitUntil("the whole list", () -> rows(vehicles, R.id.floorcheck_list) == 5);
    }

    @Test
    public void aScannedVinComesBackIntoTheSearch() {
        FloorcheckActivity vehicles = login("driver", "drive1", R.id.vehicleLoginBtn, FloorcheckActivity.class);
        // The scanner's answer comes back as the data Uri of the result intent; the list must put
        // it into the search field, and the filter must narrow the list to one row.
        vehicles.onClickVinScanner(null);
        Intent scan = shadowOf(vehicles).getNextStartedActivityForResult().intent;
        assertEquals(com.dravaria.sepiav3.ocr.VinScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(vehicles).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("WVWZZZ1JZXW000001")));
        assertEquals("WVWZZZ1JZXW000001", ((EditText) vehicles.findViewById(R.id.floorcheck_inputSearch)).getText().toString());
        AppDriver.waitUntil("the filter", () -> rows(vehicles, R.id.floorcheck_list) == 1);
    }

    @Test
    public void anAuditorPicksALocationGroupAndItsTotal() {
        FloorcheckLocationsActivity locations = login("auditor", "audit1", R.id.vehicleLoginBtn, FloorcheckLocationsActivity.class);
        ListView list = locations.findViewById(R.id.locations_list);
        // Two rows before a click. Clicking row 0 opens its group in the same list, and clicking
        // row 2, the total, opens the vehicle list.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // the group: location 7 itself, its sub-location 9 and the total row
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);
        assertEquals(FloorcheckActivity.class.getName(), shadowOf(locations).getNextStartedActivity().getComponent().getClassName());
        // Choosing the total leaves the vehicles of the whole group in SessionState, four in the
        // server's data.
        assertEquals(4, SessionState.getInstance().getVehicles().vehicles.size());
    }

    @Test
    public void theLocationInformationComesFromTheServer() {
        FloorcheckLocationsActivity locations = login("manager", "manage1", R.id.vehicleLoginBtn, FloorcheckLocationsActivity.class);
        shadowOf((ListView) locations.findViewById(R.id.locations_list)).performItemClick(1);
        Intent next = shadowOf(locations).getNextStartedActivity();
        FloorcheckActivity vehicles = Robolectric.buildActivity(FloorcheckActivity.class, next).setup().get();
        vehicles.findViewById(R.id.floorcheck_showLocationDetails).performClick();
        LocationInformationDisplayActivity info = Robolectric.buildActivity(LocationInformationDisplayActivity.class,
                shadowOf(vehicles).getNextStartedActivity()).setup().get();
        WebView page = info.findViewById(R.id.web_view);
        // The page may be loaded through either loadDataWithBaseURL or loadData, so the wait and
        // the read below accept either one.
        AppDriver.waitUntil("the location information", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                || shadowOf(page).getLastLoadData() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL() != null
                ? shadowOf(page).getLastLoadDataWithBaseURL().data : shadowOf(page).getLastLoadData().data;
        assertTrue(html, html.contains("Autohaus Sued"));
    }

    @Test
    public void checkedVehiclesShowInTheDoneList() throws Exception {
        String session = AppDriver.post(server, "login&param={\"username\":\"auditor\",\"password\":\"audit1\"}")
                .replaceAll("(?s).*\"sessionId\": \"([^\"]+)\".*", "$1");
        // Checks vehicle 4711 in on the server before the app logs in, so the app's done list must
        // contain it.
        AppDriver.post(server, "checkIn&param={\"objId\":\"4711\",\"uid\":\"E002230000000001\",\"nokResult\":\"\"}&sessionId=" + session);
        FloorcheckLocationsActivity locations = login("auditor", "audit1", R.id.vehicleLoginBtn, FloorcheckLocationsActivity.class);
        shadowOf((ListView) locations.findViewById(R.id.locations_list)).performItemClick(0);
        // The first click opens group 0. The second click takes row 0 of the opened list, which by
        // the group layout noted above is the location itself and not the total.
        shadowOf((ListView) locations.findViewById(R.id.locations_list)).performItemClick(0);
        FloorcheckActivity vehicles = Robolectric.buildActivity(FloorcheckActivity.class,
                shadowOf(locations).getNextStartedActivity()).setup().get();
        // Two rows in the vehicle list and one in the done list: the vehicle checked in above.
        assertEquals(2, rows(vehicles, R.id.floorcheck_list));
        vehicles.findViewById(R.id.floorcheck_list_show_edit_button).performClick();
        FloorcheckDoneActivity done = Robolectric.buildActivity(FloorcheckDoneActivity.class,
                shadowOf(vehicles).getNextStartedActivity()).setup().get();
        assertEquals(1, rows(done, R.id.floorcheck_done_list));
    }

    @Test
    public void aDocumentLoginListsTheDocuments() {
        DocumentCheck documents = login("driver", "drive1", R.id.documentLoginBtn, DocumentCheck.class);
        // The document login must list two documents, and a tap on the first must open the
        // document reader.
        assertEquals(2, rows(documents, R.id.documentcheck_list));
        shadowOf((ListView) documents.findViewById(R.id.documentcheck_list)).performItemClick(0);
        assertEquals(ReadDocumentActivity.class.getName(), shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addUnitOpensTheCheckOfANewUnit() {
        WelcomeActivity welcome = AppDriver.launchLoggedIn(server, "driver", "drive1");
        assertTrue(welcome.findViewById(R.id.addUnitBtn).isShown());
        welcome.findViewById(R.id.addUnitBtn).performClick();
        AppDriver.waitForStarted(welcome, ReadSepiaActivity.class);
        // The add-unit button starts the vehicle check directly, with the selected vehicle set to
        // "New unit (car)".
        assertEquals("New unit (car)", SessionState.getInstance().getSelectedVehicle().desc);
    }
}
