/*
 * Hosts the camera fragment and passes button presses to it through the CameraController
 * interface, along with the picture path taken from the launch extras. While resumed, the activity
 * is registered with the session's data store. Answering that store's GPS dialog with "OK" opens
 * the GPS settings.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.alternative2.form.SessionState;

import logging.Logger;

import app.sepia.camera.CameraFragment;
import app.sepia.camera.DialogResultListener;

public class SepiaCameraActivity extends Activity implements DialogResultListener {
    private final String logTag = "SEPIA_CAMERA_ACT";
    private final String cameraFragmentTag = "CAMERA_FRAGMENT";
    private String picPath;
    private boolean finished;
     private CameraController cameraFragment = null;

    /**
     * Operations the hosted fragment must offer; CameraFragment is assigned to this type, so it
     * implements them.
     */
    public interface CameraController{
        public void focus();
        public void startCamera();
        public void toggleLight();
        public void takePicture( String picPath );
    }

    @Override
    public void onDialogResult( String result, String tag ) {
        Logger.debug("Button Callback", result + " " + tag);
        if (tag.equals(SessionState.getInstance().getDataStore().DIALOG_TAG_GPS) && result.equals("OK")) {
            SessionState.getInstance().getDataStore().openGpsSettings(this);
        }
    }

    public void activateLight( View v ) {
        // After recreation the framework restores the fragment, but onCreate neither adds nor
        // stores it, so each handler looks it up by tag on first use.
        if (cameraFragment == null) {
            cameraFragment = ((CameraFragment) getFragmentManager().findFragmentByTag(cameraFragmentTag));
        }
        cameraFragment.toggleLight();
        Logger.debug(logTag, "Toggle light");
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_sepia_camera );
        Bundle extras;
        // A restored state bundle takes the place of the intent extras.
        if ( savedInstanceState != null )
            extras = savedInstanceState;
        else {
            extras = getIntent().getExtras();
        }
        picPath = extras.getString( "PIC_PATH" );
        finished = extras.getBoolean("isFin");
        // The fragment is added only on a fresh start and receives the same extras; on recreation
        // the restored fragment is used instead.
        if ( savedInstanceState == null ) {
            CameraFragment fragment = new CameraFragment();
            fragment.setArguments( extras );
            getFragmentManager().beginTransaction().add(R.id.camera_container, fragment, cameraFragmentTag).commit();
            cameraFragment = fragment;
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so the data store refers to this activity only while
        // it is in the foreground.
        SessionState.getInstance().getDataStore().unregister(SepiaCameraActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionState.getInstance().getDataStore().register(this);

    }

    public void startCamera( View v ) {
        if ( cameraFragment == null ) {
            cameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag(cameraFragmentTag);
        }
        Logger.debug( logTag, "Start Camera" );
        cameraFragment.startCamera();
    }

    public void startFocus( View v ) {
        if ( cameraFragment == null ) {
            cameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag(cameraFragmentTag);
        }
        cameraFragment.focus();
    }

    public void takePicture( View v ) {
        if ( cameraFragment == null ) {
            cameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag(cameraFragmentTag);
        }
        cameraFragment.takePicture( picPath );
        Logger.debug( logTag, "Take Picture" );
    }
}
