/*
 * A hub screen whose button handlers each start another activity, with the action bar's home
 * button finishing it. SepiaUploader's getLocation is called once when the screen is created.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.alternative2.form.SepiaUploader;
import app.alternative2.form.SessionState;

public class NavigationActivity extends Activity {

    private SepiaUploader uploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_new);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        uploader = new SepiaUploader(this);
        uploader.getLocation();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    public void openSold(View view){
        Intent verkauftIntent = new Intent(this, SellVehicleActivity.class);
        startActivity(verkauftIntent);
    }

    public void openCheckIn(View view){
        Intent checkInIntent = new Intent(this, PerformeCheckInActivity.class);
        startActivity(checkInIntent);
    }

    public void openTakePhoto(View view){
        Intent photoIntent = new Intent(this, TakePicActivity.class);
        SessionState state = SessionState.getInstance();
        photoIntent.putExtra("PARAM_OID", state.getScanId());
        // With no last tag recorded, PARAM_UID is passed as null, while PARAM_OID always carries
        // the session's scan id.
        photoIntent.putExtra("PARAM_UID", state.getLastTag() != null ? state.getLastTag().getUid() : null);
        startActivity(photoIntent);
    }

    public void openFloorcheck(View view){
        Intent fcIntent = new Intent(this, FloorcheckActivity.class);
        startActivity(fcIntent);
    }
    public void takePhoto(View view){

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // After finishing, the switch falls through to the superclass handler, whose
                // return value is used.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
