/*
 * Lists the session's finished floor check objects with a text filter and reopens a tapped one in
 * its detail screen. onCreate builds the upload progress receiver. onResume rebuilds the list,
 * re-applies the current search text, re-registers the receiver if needed, counts rows waiting to
 * sync and registers with the session's data store. onPause and onStop undo the data store and
 * receiver registrations. Entries are not filtered by status, and a tap opens a screen whatever
 * the entry's status.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dravaria.sepiav3.model.DoneVehicle;
import com.dravaria.sepiav3.model.DoneVehicleList;

import app.alternative2.form.SessionState;
import app.alternative2.form.VehicleAdapter;

import logging.Logger;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FloorcheckDoneActivity extends Activity {

	private VehicleAdapter<DoneVehicle> doneAdapter;
	private ListView doneListView;
	private EditText searchInput;
	private Button clearSearchButton;
	private TextView uploadProgressText;
	private BroadcastReceiver uploadProgressReceiver;
	/**
	 * True from a registration until the next onStop; onResume checks it so the receiver
	 * registered in onCreate is not added twice.
	 */
	private boolean receiverRegistered = false;

	private void showDoneVehicles(DoneVehicleList doneVehicleList) {

        doneListView = (ListView) findViewById(R.id.floorcheck_done_list);
        ArrayList<DoneVehicle> vehicleArrayList = new ArrayList<DoneVehicle>();

        if (doneVehicleList != null) {

            // Works on a separate list, so the removals below leave the session's list as it was.
            vehicleArrayList.addAll(doneVehicleList.vehicles);
            // After each removal the index resets to 0 and the scan restarts; it only advances
            // past kept entries, so it ends once a full pass keeps everything. For example, with
            // types [A, Z] under a writable location-app assignment, index 1 is removed, then A is
            // checked again and the loop stops.
            for (int i = 0; i < vehicleArrayList.size(); ) {
                DoneVehicle v = vehicleArrayList.get(i);
                if (SessionState.getInstance().isLocAppAssignment() && !SessionState.getInstance().isReadOnly() && v.obj_type.equals("Z")) {
                    vehicleArrayList.remove(i);
                    i = 0;
                } else i++;
            }
            doneAdapter = new VehicleAdapter<>(this, vehicleArrayList);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Logger.log("FloorcheckDoneActivity", s.toString());
                    // Only the adapter is filtered; this screen does not store the search text in
                    // the session.
                    doneAdapter.getFilter().filter(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            doneListView.setAdapter(doneAdapter);
            doneListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            SessionState sessionState = SessionState.getInstance();
                            // The position resolves through the adapter, so it matches the
                            // currently filtered rows.
                            DoneVehicle value = doneAdapter.getItem(position);
                            // Only the scan id and the selected vehicle are set; the session's
                            // vehicle number keeps whatever value it had.
                            sessionState.setScanId(value.oid);
                            sessionState.setSelectedVehicle(value);
                            Intent i;
                            // Type "Z" opens the signature screen; other types open the reader
                            // with pic_req as the "PIC_REQ" extra.
                            if (value.obj_type.equals("Z")) {
                                i = new Intent(FloorcheckDoneActivity.this, SignaturesActivity.class);
                            } else {
                                i = new Intent(FloorcheckDoneActivity.this, ReadSepiaActivity.class);
                                i.putExtra("PIC_REQ", value.pic_req);
                            }
                            FloorcheckDoneActivity.this.startActivity(i);
                        }

                    });
        } else doneListView.removeAllViewsInLayout();
	}

	public void onClickClearSearch(View view) {
		// Clearing the field fires the watcher, which removes the filter once a list has been
		// shown.
		if (searchInput != null)
			searchInput.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floorcheck_done);

		clearSearchButton = (Button) findViewById(R.id.floorcheck_done_clear_search);
		searchInput = (EditText) findViewById(R.id.floorcheck_done_inputSearch);
		uploadProgressText = (TextView) findViewById(R.id.tvUploadProgressFC);
		this.getActionBar().setDisplayShowHomeEnabled(true);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		IntentFilter uploadProgressFilter = new IntentFilter();
		uploadProgressFilter.addAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
		uploadProgressFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
		uploadProgressReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The percentage defaults to 0 when the extra is missing. A value of 100 or more
				// hides the line, 0 to 99 shows it with the value, and a negative value changes
				// nothing.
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
		LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver, uploadProgressFilter);
		receiverRegistered = true;
	}

	@Override
	protected void onResume() {

		super.onResume();

		Logger.log("FloorcheckDoneActivity", "local offline mode");
		
		
		// With no done vehicles, showDoneVehicles is skipped, so the list view keeps its previous
		// content and no watcher is attached.
		if (SessionState.getInstance().getDoneVehicles() != null
				&& SessionState.getInstance().getDoneVehicles().vehicles.size() > 0) {
			showDoneVehicles(SessionState.getInstance().getDoneVehicles());
		}
		
		// Setting the field to its own text fires onTextChanged, which re-applies any kept search
		// text to the adapter just created above.
		searchInput.setText(searchInput.getText());
		int pos = searchInput.length();
		// Places the cursor after the kept text, so further typing appends to it.
		searchInput.setSelection(pos);
		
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

		// Both READYTOSYNC queries share one transaction that is ended without being marked
		// successful; since both only read, nothing stored changes.
		daoSession.getDatabase().beginTransaction();
		fVehicleBuilder.where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
		List fVehicleToSync = fVehicleBuilder.list();
		imageBuilder.where(ImageDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC));
		List imageToSync = imageBuilder.list();
		daoSession.getDatabase().endTransaction();

		// The progress line starts at 0 when any vehicle or image row awaits sync; broadcasts then
		// update or hide it.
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
	protected void onPause() {
		SessionState.getInstance().getDataStore().unregister(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadProgressReceiver);
		receiverRegistered = false;
	}
}
