/*
 * Shows the confirmation fragment for a picture that was taken and ends with a result for the
 * activity that started it. Confirming returns RESULT_OK and discarding returns RESULT_CANCELED;
 * both carry the fragment's arguments back, "pic_code" included. Like the camera screen, it
 * registers with the session's data store while resumed, and answering its GPS dialog with "OK"
 * opens the GPS settings.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.alternative2.form.SessionState;

import logging.Logger;

import app.sepia.camera.ConfirmationFragment;
import app.sepia.camera.DialogResultListener;

public class SepiaConfirmationActivity extends Activity implements DialogResultListener {

    private ConfirmationFragment fragment;
    private final String fragmentTag = "CAMERA_FRAGMENT";
    private Bundle extras;

    @Override
    public void onDialogResult( String result, String tag ) {
        Logger.debug("Button Callback", result + " " + tag);
        if (tag.equals(SessionState.getInstance().getDataStore().DIALOG_TAG_GPS) && result.equals("OK")) {
            SessionState.getInstance().getDataStore().openGpsSettings(this);
        }
    }

    public void confirmImage(View v) {
        // The field is null after recreation, because onCreate stores the fragment only on a fresh
        // start; the restored fragment is found by its tag.
        if (fragment == null) {
            fragment = (ConfirmationFragment) getFragmentManager().findFragmentByTag(fragmentTag);
        }
        Logger.debug( "confirmation activity", "confirming picture for type " + fragment.getArguments().getString("pic_code") );
        Intent returnIntent = new Intent();
        // Returns the extras the fragment was created with, so the caller can tell which picture
        // was confirmed.
        returnIntent.putExtras( fragment.getArguments() );
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void discardImage(View v) {
        if (fragment == null) {
            fragment = (ConfirmationFragment) getFragmentManager().findFragmentByTag(fragmentTag);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtras( fragment.getArguments() );
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sepia_confirmation);
        if (savedInstanceState != null)
            extras = savedInstanceState;
        else
            extras = getIntent().getExtras();
        // On recreation the framework restores the fragment itself, so adding it here again would
        // create a second copy.
        if (savedInstanceState == null) {
            Logger.debug("confirmation activity", "initializing confirmation fragment for picture type " + extras.getString("pic_code"));
            fragment = new ConfirmationFragment();
            fragment.setArguments( extras );
            getFragmentManager().beginTransaction().add(R.id.confirmation_container, fragment, fragmentTag).commit();
        } else {
            Logger.debug("confirmation activity", "savedInstanceState is not null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionState.getInstance().getDataStore().unregister(SepiaConfirmationActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionState.getInstance().getDataStore().register(this);

    }
}
