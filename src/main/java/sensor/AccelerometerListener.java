package sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.alternative2.form.SessionState;

/**
 * Keeps the latest accelerometer reading in SessionState, where the camera reads it back for
 * each photo.
 */
public class AccelerometerListener implements SensorEventListener {
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            SessionState.getInstance().setAcceleration(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
