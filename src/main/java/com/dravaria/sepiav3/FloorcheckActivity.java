/*
 * Lists the session's open floor check objects, lets the user filter them by typed or scanned
 * text, and opens the matching detail screen on a tap. onResume drives most of the work. It
 * rebuilds the list from the session and resets the search, then re-registers the upload progress
 * receiver if onStop removed it. It also counts database rows waiting to sync to decide whether
 * the progress line shows, and registers with the session's data store, which onPause undoes. The
 * receiver created in onCreate is kept in a field so every registration and unregistration uses
 * the same instance, and receiverRegistered prevents registering it twice.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;
import com.dravaria.sepiav3.model.Vehicle;
import com.dravaria.sepiav3.model.VehicleList;
import com.dravaria.sepiav3.ocr.VinScannerActivity;

import app.alternative2.form.SessionState;
import app.alternative2.form.VehicleAdapter;

import app.sepia.camera.DialogResultListener;
import app.sepia.camera.InfoDialogFragment;

import logging.Logger;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FloorcheckActivity extends Activity implements DialogResultListener {

	/**
	 * Request code passed to startActivityForResult by onClickVinScanner and matched in
	 * onActivityResult.
	 */
	public static int vinScanRequestCode = 111;
	VehicleAdapter vehicleAdapter;
	private ListView vehicleListView;
	boolean receiverRegistered = false;
	TextView uploadProgressText;
	EditText searchInput;
	Button clearSearchButton;
	/**
	 * Tag for the empty-list info dialog; onDialogResult finishes the screen when that dialog
	 * returns "BACK".
	 */
	private final String goBackAction = "FC_GO_BACK";
	private Resources resources;
	BroadcastReceiver uploadProgressReceiver;

	private void showVehicles(VehicleList vehicleList) {

        vehicleListView = (ListView) findViewById(R.id.floorcheck_list);
        ArrayList<Vehicle> vehicleArrayList = new ArrayList<>();

        if (vehicleList != null) {

            // Works on a separate list, so the removals below leave the session's vehicle list as
            // it was.
            vehicleArrayList.addAll(vehicleList.vehicles);
            boolean finished;
            // Each pass removes at most one entry and then rescans from the start, stopping after
            // a pass that removes nothing. For example, with statuses [0, 1, 1] the first pass
            // drops index 1, the second drops the new index 1, and the third keeps the single
            // remaining entry.
            do {
                finished = true;
                for (int i = 0; i < vehicleArrayList.size(); i++) {
                    Vehicle v = vehicleArrayList.get(i);
                    // An entry is dropped when its status is 1, or when its obj_type is "Z" while
                    // the session is a location-app assignment that is not read-only.
                    if ((SessionState.getInstance().isLocAppAssignment() && !SessionState.getInstance().isReadOnly() && v.obj_type.equals("Z")) || v.status == 1) {
                        vehicleArrayList.remove(i);
                        finished = false;
                        break;
                    }
                }
            }
            while (!finished);
            vehicleAdapter = new VehicleAdapter(this, vehicleArrayList);
            // onTextChanged filters the adapter built just above, so vehicleAdapter must be
            // assigned before the watcher is attached.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    Logger.log("CheckIn List", s.toString());
                    // The search text is stored in the session on each keystroke.
                    SessionState.getInstance().setSearchText(s.toString());

                    vehicleAdapter.getFilter().filter(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            vehicleListView.setAdapter(vehicleAdapter);
            vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    SessionState sessionState = SessionState.getInstance();
                    // The item comes from the adapter rather than the unfiltered list, so the
                    // position refers to the row as it is currently filtered.
                    Vehicle value = vehicleAdapter.getItem(position);
                    sessionState.setVehicleNo(value.box_id);
                    sessionState.setScanId(value.oid);
                    sessionState.setSelectedVehicle(value);
                    // Only status 0 opens a screen, although the session fields above are set for
                    // any tapped row. Type "Z" goes to the signature screen; other types go to the
                    // reader with their pic_req value as the "PIC_REQ" extra.
                    if (value.status == 0) {
                        Intent i;
                        if (value.obj_type.equals("Z")) {
                            i = new Intent(FloorcheckActivity.this, SignaturesActivity.class);
                        } else {
                            i = new Intent(FloorcheckActivity.this, ReadSepiaActivity.class);
                            i.putExtra("PIC_REQ", value.pic_req);
                        }
                        FloorcheckActivity.this.startActivity(i);
                    }
                }
            });
        } else {
            // Reached when onResume lets canAddNewEntries through while the session holds no
            // vehicle list.
            vehicleListView.removeAllViewsInLayout();
        }
    }

	@Override
	public void onDialogResult(String result, String tag) {
		// For "CHECK_GPS_DIALOG", an "OK" result opens the device GPS settings through the
		// session's data store; other results for that tag do nothing.
		if (tag.equals("CHECK_GPS_DIALOG")) {
		if (result.equals("OK")) {
			SessionState.getInstance().getDataStore().openGpsSettings(this);
		}
	}
		if (tag.equals(goBackAction)) {
			if (result.equals("BACK")) {
				finish();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == vinScanRequestCode && resultCode == RESULT_OK) {
			// The scanned text arrives as the result Intent's data URI. Writing it into the search
			// field fires the TextWatcher, which filters the list and stores the text in the
			// session.
			String result = data.getData().toString();
			searchInput.setText(result);
		}
	}

	public void onClickClearSearch(View view) {
		if (searchInput != null) {
			searchInput.setText("");
			// The session text is also cleared directly, because the watcher that would store it
			// is attached only after showVehicles has run with a list.
			SessionState.getInstance().setSearchText("");
		}
	}

	public void onClickShowEditedObjectList(View view) {
		Intent i = new Intent(this, FloorcheckDoneActivity.class);
		startActivity(i);
	}

	public void onClickShowLocationInformation(View view) {
		Intent intent = new Intent(this, LocationInformationDisplayActivity.class);
		intent.putExtra("fcLocOid", SessionState.getInstance().getFcLocOid());
		startActivity(intent);
	}

	public void onClickVinScanner(View view) {
		Intent scanVin = new Intent(this, VinScannerActivity.class);
		startActivityForResult(scanVin, vinScanRequestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floorcheck);

        clearSearchButton = (Button) findViewById(R.id.floorcheck_clear_search);
        searchInput = (EditText) findViewById(R.id.floorcheck_inputSearch);
        uploadProgressText = (TextView) findViewById(R.id.tvUploadProgressFC);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);


			// show/hide location management feature
		Button showLocationDetails = (Button) findViewById(R.id.floorcheck_showLocationDetails);
		// The location details button is shown only when location info is active in the session.
		if (SessionState.getInstance().isLocationInfoActive()) {
			showLocationDetails.setVisibility(View.VISIBLE);
		} else {
			showLocationDetails.setVisibility(View.GONE);
		}

		resources = this.getResources();

		IntentFilter uploadProgressFilter = new IntentFilter();
		uploadProgressFilter.addAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
		uploadProgressFilter.addCategory(Intent.CATEGORY_DEFAULT);

		uploadProgressReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The percentage comes from the "percentage" extra and defaults to 0 when missing.
				// A value of 100 or more hides the line. A value from 0 to 99 shows it with that
				// value; for example, 42 gives the upload_in_progress text formatted with 42. A
				// negative value leaves the line unchanged.
				int percentage = intent.getIntExtra("percentage", 0);
				if (percentage >= 100) {
					uploadProgressText.setVisibility(View.GONE);
				} else if (percentage >= 0 && percentage < 100) {
					if (uploadProgressText.getVisibility() == View.GONE) {
						uploadProgressText.setVisibility(View.VISIBLE);
					}
					uploadProgressText.setText(getResources().getString(R.string.upload_in_progress, percentage));
				}
			}
		};

		// Registering here means the first onResume finds receiverRegistered true and skips a
		// second registration; onStop unregisters the receiver and clears the flag.
		LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver, uploadProgressFilter);
		receiverRegistered = true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		SessionState.getInstance().getDataStore().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		Logger.log("Load Vehicle List", "local offline mode");

		// && binds before ||, so the list is shown when the session holds a non-empty vehicle list
		// or when new entries may be added. In the second case with no list, showVehicles takes
		// its null branch.
		if (SessionState.getInstance().getVehicles() != null
				&& SessionState.getInstance().getVehicles().vehicles.size() > 0 || SessionState.getInstance().canAddNewEntries()) {
			showVehicles(SessionState.getInstance().getVehicles());
		} else {
			// The dialog carries goBackAction as its tag, so its "BACK" result closes this screen
			// in onDialogResult.
			InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(
					resources.getString(R.string.floor_check_vehicle_list_empty),
					resources.getString(R.string.general_dialog_title_info),
					goBackAction, InfoDialogFragment.STYLE_INFO);
			infoDialogFragment.show(getFragmentManager(), goBackAction);
		}



		// show floor check done button if there is any finished object
		if (SessionState.getInstance().getDoneVehicles() != null
				&& SessionState.getInstance().getDoneVehicles().vehicles.size() > 0) {
			// The button is only ever made visible here; this class never hides it again.
			findViewById(R.id.floorcheck_list_show_edit_button).setVisibility(View.VISIBLE);
		}

		// Clearing the search resets the filter and the stored search text on each return to this screen.
		searchInput.setText("");
		int pos = searchInput.length();
		searchInput.setSelection(pos);
		// The empty text is also stored directly, because the watcher that would do so is attached
		// only when showVehicles received a list.
		SessionState.getInstance().setSearchText(searchInput.getText().toString());

		// After onStop the flag is false, so returning from another screen registers the same
		// receiver instance again with an identical filter.
		if (!receiverRegistered) {
			IntentFilter uploadProgressFilter = new IntentFilter();
			uploadProgressFilter.addAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
			uploadProgressFilter.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver, uploadProgressFilter);
			receiverRegistered = true;
		}

		DaoSession daoSession = ((SepiaApplication)getApplication()).getDaoMaster().newSession();
		FloorcheckVehicleDao fDao                         = daoSession.getFloorcheckVehicleDao();
		ImageDao             iDao                         = daoSession.getImageDao();
		QueryBuilder fVehicleBuilder   = fDao.queryBuilder();
		QueryBuilder imageBuilder = iDao.queryBuilder();

		// Both READYTOSYNC queries run inside one transaction that is ended without being marked
		// successful. Because both steps only read, ending it leaves the stored data as it was.
		daoSession.getDatabase().beginTransaction();
		fVehicleBuilder.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
		List fVehicleToSync = fVehicleBuilder.list();
		imageBuilder.where(ImageDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
		List imageToSync = imageBuilder.list();
		daoSession.getDatabase().endTransaction();

		// The progress line starts at 0 when any vehicle or image row is waiting to sync; later
		// broadcasts update or hide it.
		if (fVehicleToSync.size() > 0 || imageToSync.size() > 0) {
			uploadProgressText.setVisibility(View.VISIBLE);
			uploadProgressText.setText(getResources().getString(R.string.upload_in_progress, 0));
		} else {
			uploadProgressText.setVisibility(View.GONE);
		}

		// Paired with unregister in onPause, so this registration lasts only from resume to pause.
		SessionState.getInstance().getDataStore().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadProgressReceiver);
		receiverRegistered = false;
	}

}
