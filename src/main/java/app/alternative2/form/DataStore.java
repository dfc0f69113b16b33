package app.alternative2.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.dravaria.sepiav3.R;

import logging.Logger;

/**
 * GPS state and location updates for the screens: while a screen is shown it registers, and the
 * fixes of the enabled providers go to SessionState through one {@link LocationUpdateListener}.
 * A check needs GPS on; when it is off the user is asked, in a ConfirmDialogFragment tagged
 * {@link #DIALOG_TAG_GPS}, whose OK the screen answers with {@link #openGpsSettings(Activity)}.
 */
public class DataStore {
    public static final String DIALOG_TAG_GPS = "CHECK_GPS_DIALOG";

    private final LocationUpdateListener listener = new LocationUpdateListener();

    /** True when GPS is on; otherwise shows the GPS dialog and answers false. */
    public boolean checkPreconditions(Activity activity) {
        if (locationManager(activity).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        ConfirmDialogFragment.newInstance(activity.getString(R.string.datastore_gps_off_message),
                activity.getString(R.string.datastore_gps_off_title), DIALOG_TAG_GPS)
                .show(activity.getFragmentManager(), DIALOG_TAG_GPS);
        return false;
    }

    public void openGpsSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** Starts the updates of every enabled provider and takes the last known fix at once. */
    public void register(Activity activity) {
        LocationManager manager = locationManager(activity);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, listener);
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && SessionState.getInstance().getLastLocation() == null) {
                    SessionState.getInstance().setLastLocation(last);
                }
            }
        } catch (SecurityException e) {
            Logger.warn("DataStore", "No location permission: " + e.getMessage());
        }
    }

    public void unregister(Activity activity) {
        locationManager(activity).removeUpdates(listener);
    }

    private static LocationManager locationManager(Activity activity) {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }
}
