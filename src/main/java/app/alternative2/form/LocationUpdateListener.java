package app.alternative2.form;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the latest location fix in SessionState, where the checks take their position from.
 */
public class LocationUpdateListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        SessionState.getInstance().setLastLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
