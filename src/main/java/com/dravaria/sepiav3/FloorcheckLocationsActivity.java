/*
 * Shows the floor-check locations held in SessionState as a two-level list. On a tap it loads the
 * matching vehicles into that shared state and opens FloorcheckActivity. selectedGroupOid records
 * the level being shown: 0 means top-level locations are listed, and any other value is the parent
 * whose sub-locations are listed. setupLocationList, showSubLocations, showTopLevelLocations and
 * the click handler all read or change it. onResume rebuilds the list for the current level, shows
 * an upload progress line when unsynced vehicles or images exist in the database, and registers
 * with the data store, which onPause undoes. A local broadcast receiver keeps the progress line up
 * to date; it is registered in onCreate or onResume and removed in onStop.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.dbModel.Image;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;
import com.dravaria.sepiav3.model.DoneVehicleList;
import com.dravaria.sepiav3.model.Location;
import com.dravaria.sepiav3.model.LocationList;
import com.dravaria.sepiav3.model.Vehicle;
import com.dravaria.sepiav3.model.VehicleList;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import navigation.Navigator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.alternative2.form.LocationAdapter;
import app.alternative2.form.SessionState;
import app.sepia.camera.DialogResultListener;
import app.sepia.camera.InfoDialogFragment;
import logging.Logger;

public class FloorcheckLocationsActivity extends Activity implements DialogResultListener {

    private ListView locationsList;
    private LocationAdapter adapter;
    /**
     * 0 while the top-level list is shown; otherwise the fc_loc_oid of the parent location whose
     * sub-list is on screen.
     */
    private long selectedGroupOid;
    private final String locationGroupKey = "LOCATION_GROUP";
    private TextView uploadProgressText;
    /**
     * Lets onResume skip registering the receiver a second time right after onCreate has
     * registered it; onStop clears it again after unregistering.
     */
    private boolean receiverRegistered;
    private ProgressDialog progressDialog;
    private BroadcastReceiver uploadProgressReceiver;


    /**
     * Shared by the action bar home button and the back key. At top level it leaves the screen;
     * inside a sub-list it returns to the top-level list instead.
     */
    private void showTopLevelLocations() {

        if (selectedGroupOid == 0) {
            // user is at one of the top level locations, go back.
            Navigator.goBack(this);
        } else {
            // user was viewing sub locations, show top locations
            selectedGroupOid = 0;
            // Top-level locations are those whose sub_of_oid is 0, the same filter
            // loadTopLevelLocations uses.
            LocationList allLocs = SessionState.getInstance().getLocations();
            ArrayList<Location> topLests = new ArrayList<Location>(allLocs.locations.size());

            for (Location l : allLocs.locations) {
                if (l.sub_of_oid == 0) {
                    topLests.add(l);
                }
            }
            // Only the adapter's data is swapped here, so the adapter must already exist, which is
            // the case once a sub-list has been shown.
            adapter.setLocations(topLests);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_floorcheck_locations);
        progressDialog = null;
        uploadProgressText = findViewById(R.id.tvUploadProgressLOC);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        IntentFilter pFilter = new IntentFilter();
        pFilter.addAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
        pFilter.addCategory(Intent.CATEGORY_DEFAULT);
        uploadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as 0 and so shows the progress line at 0
                // percent.
                int percent = intent.getIntExtra("percentage", 0);
                // 100 or more hides the line, 0 to 99 shows it with the value (for example 42
                // fills the upload_in_progress text with 42), and negative values leave it
                // unchanged.
                if (percent >= 100) {
                    uploadProgressText.setVisibility(View.GONE);

                } else if (percent >= 0) {
                    if (percent < 100) {
                        if (uploadProgressText.getVisibility() == View.GONE) {
                            uploadProgressText.setVisibility(View.VISIBLE);
                        }
                        uploadProgressText.setText(getResources().getString(R.string.upload_in_progress, percent));
                    }
                }

            }

        };
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app with
        // the UPLOAD_PROGRESS action reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver, pFilter);
        receiverRegistered = true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.log("VEHICLE_LIST", "onOptionsItemsSelected");
        switch (item.getItemId()) {
            // Up navigation behaves exactly like the back key, stepping out of a sub-list before
            // leaving the screen.
            case android.R.id.home: {
                Logger.log("VEHICLE_LIST", "onOptionsItemsSelected: home");
                showTopLevelLocations();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Pairs with the register call at the end of onResume.
        SessionState.getInstance().getDataStore().unregister(this);
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("Load Vehicle List", "local offline mode");


        // Without any locations there is nothing to list, so an info dialog tagged FC_GO_BACK is
        // shown; its BACK result is handled in onDialogResult.
        if (SessionState.getInstance().getLocations() != null && SessionState.getInstance().getLocations().locations.size() > 0) {
            setupLocationList();
        } else {
            InfoDialogFragment dialog = InfoDialogFragment.newInstance(
                    getResources().getString(R.string.floor_check_location_list_empty),
                    getResources().getString(R.string.general_dialog_title_info),
                    "FC_GO_BACK",
                    InfoDialogFragment.STYLE_INFO);
            dialog.show(getFragmentManager(), "FC_GO_BACK");
        }

        // After onStop the receiver is unregistered, so returning to the screen registers it again
        // here.
        if (!receiverRegistered) {
            IntentFilter pFilter = new IntentFilter();
            pFilter.addAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
            pFilter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver, pFilter);
            receiverRegistered = true;
        }
        SepiaApplication global = (SepiaApplication) getApplication();
        DaoSession daoSession = global.getDaoMaster().newSession();
        FloorcheckVehicleDao vDao = (FloorcheckVehicleDao) daoSession.getFloorcheckVehicleDao();
        ImageDao iDao = (ImageDao) daoSession.getImageDao();
        daoSession.getDatabase().beginTransaction();
        QueryBuilder<FloorcheckVehicle> vQb = vDao.queryBuilder();
        // Counts only rows still marked READYTOSYNC in both the vehicle and image tables.
        vQb.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
        List<FloorcheckVehicle> tt = vQb.list();
        QueryBuilder<Image> iQb = iDao.queryBuilder();
        iQb.where(ImageDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
        List<Image> ttss = iQb.list();
        daoSession.getDatabase().endTransaction();
        // Pending rows mean an upload is expected, so the line appears at 0 percent before the
        // first progress broadcast arrives.
        if (tt.size() > 0 || ttss.size() > 0) {
            uploadProgressText.setVisibility(View.VISIBLE);
            uploadProgressText.setText(getResources().getString(R.string.upload_in_progress, 0));
        } else {
            uploadProgressText.setVisibility(View.GONE);
        }

        SessionState.getInstance().getDataStore().register(this);
    }


    /**
     * Rebuilds the list for whichever level was last shown, so coming back from FloorcheckActivity
     * keeps an open sub-list.
     */
    private void setupLocationList() {
        Logger.log("FloorcheckLocations", "Selected Location Group is: " + selectedGroupOid);
        locationsList = findViewById(R.id.locations_list);

        if (selectedGroupOid == 0) {
            loadTopLevelLocations();
        } else {
            showSubLocations(selectedGroupOid);
        }

        // The listener is set again on every onResume; each call replaces the previous one.
        locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Location loc = adapter.getItem(position);
                // At top level a tap first tries to drill down. Only a location with no children
                // falls through and opens the vehicle list.
                if (selectedGroupOid == 0) {
                    //only showSublocations if the loc is a "top" location
                    if (showSubLocations(loc.fc_loc_oid)) {
                        // user tapped a top level location, sub list populated, nothing to do
                        return;
                    }
                }


                SessionState state = SessionState.getInstance();
                // A negative oid is the synthetic total entry that showSubLocations appends,
                // standing for the whole group rather than a single location.
                if (loc.fc_loc_oid < 0) {
                    //collect all vehicles
                    VehicleList allVehicles = new VehicleList();
                    allVehicles.vehicles = new ArrayList<Vehicle>();
                    DoneVehicleList allDoneVehicles = new DoneVehicleList();
                    allDoneVehicles.vehicles = new ArrayList<>();
                    // Gathers the vehicles of the group's parent (fc_loc_oid matches) and of all
                    // its children (sub_of_oid matches). The done list is extended only for
                    // locations that have a done cache entry.
                    for (Location l : state.getLocations().locations) {
                        if (l.fc_loc_oid == selectedGroupOid || l.sub_of_oid == selectedGroupOid) {
                            allVehicles.vehicles.addAll(state.getVehiclesCache().get(l.fc_loc_oid).vehicles);
                            if (state.getDoneCache().get(l.fc_loc_oid) != null) {
                                allDoneVehicles.vehicles.addAll(state.getDoneCache().get(l.fc_loc_oid).vehicles);
                            }
                        }
                    }
                    // Vehicles with obj_type "Z" sort after all others, and ties are ordered by
                    // fgnr ignoring case. For example, b1 (X), A2 (Z) and a3 (X) become a3, b1,
                    // A2.
                    Collections.sort(allVehicles.vehicles, new Comparator<Vehicle>() {

                        @Override
                        public int compare(Vehicle o1, Vehicle o2) {
                            if (o1.obj_type.equals("Z") && !o2.obj_type.equals("Z")) {
                                return 1;
                            } else if (!o1.obj_type.equals("Z") && o2.obj_type.equals("Z")) {
                                return -1;
                            }

                            return o1.fgnr.compareToIgnoreCase(o2.fgnr);
                        }
                    });
                    // The combined group view is not tied to a single location, so the state's
                    // location oid is reset to 0.
                    state.setFcLocOid(0);
                    state.setVehicles(allVehicles);
                    state.setDoneVehicles(allDoneVehicles);
                } else {
                    // With location assignment on, the tapped oid is stored in the state and the
                    // read-only flag depends on whether the location is a sub-location.
                    if (state.isLocAppAssignment()) {
                        state.setFcLocOid(loc.fc_loc_oid);
                        // When already written, a sub-location opens editable but shows its
                        // parent's cached vehicles and done list, while a top-level location opens
                        // read-only.
                        if (loc.sub_of_oid != 0) {
                            state.setReadOnly(false);
                            state.setVehicles(state.getVehiclesCache().get(loc.sub_of_oid));
                            // With no done cache entry for the location, the state keeps whatever
                            // done list it already held.
                            if (state.getDoneCache().get(loc.sub_of_oid) != null) {
                                state.setDoneVehicles(state.getDoneCache().get(loc.sub_of_oid));
                            }
                        } else {
                            state.setReadOnly(true);
                            state.setVehicles(state.getVehiclesCache().get(loc.fc_loc_oid));
                            if (state.getDoneCache().get(loc.fc_loc_oid) != null) {
                                state.setDoneVehicles(state.getDoneCache().get(loc.fc_loc_oid));
                            }
                        }
                    } else {
                        // Without location assignment no location oid is kept, and the tapped
                        // location's own cached vehicles are used.
                        state.setFcLocOid(0);
                        state.setVehicles(state.getVehiclesCache().get(loc.fc_loc_oid));
                        if (state.getDoneCache().get(loc.fc_loc_oid) != null) {
                            state.setDoneVehicles(state.getDoneCache().get(loc.fc_loc_oid));
                        }
                    }


                    // Same ordering as the group case, applied to whatever list was just put into
                    // the state.
                    Collections.sort(state.getVehicles().vehicles, new Comparator<Vehicle>() {

                        @Override
                        public int compare(Vehicle o1, Vehicle o2) {
                            if (o1.obj_type.equals("Z") && !o2.obj_type.equals("Z")) {
                                return 1;
                            } else if (!o1.obj_type.equals("Z") && o2.obj_type.equals("Z")) {
                                return -1;
                            }

                            return o1.fgnr.compareToIgnoreCase(o2.fgnr);
                        }
                    });
                }
                // FloorcheckActivity is started with no extras and reads the vehicles and flags
                // prepared above from SessionState.
                Intent i = new Intent(FloorcheckLocationsActivity.this, FloorcheckActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Lists the location with the given oid followed by its direct children. It returns true and
     * switches to that list only when at least one child exists; otherwise it returns false and
     * changes neither the list nor selectedGroupOid.
     */
    private boolean showSubLocations(long locationId) {

        Location clickedLoc = null;
        for (Location l : SessionState.getInstance().getLocations().locations) {
            if (l.fc_loc_oid == locationId) {
                clickedLoc = l;
                break;
            }
        }
        ArrayList<Location> locations = new ArrayList<Location>();
        // The parent itself heads the sub-list. Since selectedGroupOid is nonzero by then, tapping
        // it opens its own vehicles instead of drilling down again.
        locations.add(clickedLoc);

        for (Location l : SessionState.getInstance().getLocations().locations) {
            if (l.sub_of_oid == clickedLoc.fc_loc_oid) {
                locations.add(l);
            }
        }

        // Size 1 means only the parent was added, that is, it has no children.
        if (locations.size() > 1) {
            selectedGroupOid = clickedLoc.fc_loc_oid;
            // The total entry is added only without location assignment. For example, parent 7
            // with children 11 and 12 gives 7, 11, 12 and then a location with oid -1.
            if (!SessionState.getInstance().isLocAppAssignment()) {
                Location totalVehicles = new Location();
                totalVehicles.fc_loc_oid = -1;
                locations.add(totalVehicles);
            }
            adapter.setLocations(locations);
            return true;
        } else {
            return false;
        }

    }


    /**
     * Creates the adapter on the first call and binds it to the list; later calls only replace its
     * data.
     */
    private void loadTopLevelLocations() {
        LocationList allLocs = SessionState.getInstance().getLocations();
        ArrayList<Location> topLests = new ArrayList<Location>(allLocs.locations.size());


        for (Location l : allLocs.locations) {
            if (l.sub_of_oid == 0) {
                topLests.add(l);
            }
        }
        if (adapter == null) {
            adapter = new LocationAdapter(FloorcheckLocationsActivity.this, topLests);
            locationsList.setAdapter(adapter);
        } else {
            adapter.setLocations(topLests);
        }
    }

    /**
     * Back steps out of a sub-list before the activity is left.
     */
    @Override
    public void onBackPressed() {
        showTopLevelLocations();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The receiver stays registered while the screen is paused but still visible, and is
        // removed only when it stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadProgressReceiver);
        receiverRegistered = false;
    }

    /**
     * Handles the two dialog tags this screen reacts to; other tags and results are ignored.
     */
    @Override
    public void onDialogResult(String result, String backToMainActivityFlag) {
        if (backToMainActivityFlag.equals("CHECK_GPS_DIALOG")) {
            if (result.equals("OK")) {
                SessionState.getInstance().getDataStore().openGpsSettings(this);
            }
        } else if (backToMainActivityFlag.equals("FC_GO_BACK")) {
            if (result.equals("BACK")) {
                Navigator.goBack(this);
            }
        }
    }

}
