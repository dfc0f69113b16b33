package preview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravaria.sepiav3.model.PhotoToUpload;

import java.io.FileOutputStream;
import java.io.IOException;

import app.alternative2.form.SessionState;
import logging.Logger;

/**
 * The camera's live preview. With spy pictures on, it also saves preview frames while the user
 * aims: spyPictures frames, one every spyIntervalSeconds, as JPEG files beside the photo
 * (spyPath_1.jpg, ...), each listed in SessionState's uploaded photos with the position and
 * acceleration of its moment. Taking the real photo ends the spy pictures.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Told when the preview has finished its work for the photo that was taken. */
    public interface PictureDoneListener {
        void onPictureDone();
    }

    private final Camera camera;
    private final String spyPath;
    private final boolean spyEnabled;
    private final int spyPictures;
    private final long spyIntervalMillis;
    private int spyTaken;
    private long nextSpyAt;
    private boolean pictureTaken;

    public CameraPreview(Context context, Camera camera, String spyPath, int spy, int spyPictures,
                         int spyIntervalSeconds) {
        super(context);
        this.camera = camera;
        this.spyPath = spyPath;
        this.spyEnabled = spy == 1;
        this.spyPictures = spyPictures;
        this.spyIntervalMillis = spyIntervalSeconds * 1000L;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            if (spyEnabled) {
                nextSpyAt = System.currentTimeMillis() + spyIntervalMillis;
                camera.setPreviewCallback(this);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.error("CameraPreview", "Preview failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (pictureTaken || spyTaken >= spyPictures || System.currentTimeMillis() < nextSpyAt || data == null) {
            return;
        }
        nextSpyAt = System.currentTimeMillis() + spyIntervalMillis;
        spyTaken++;
        saveSpyPicture(data, camera.getParameters().getPreviewSize());
    }

    private void saveSpyPicture(byte[] frame, Camera.Size size) {
        String file = spyPath + "_" + spyTaken + ".jpg";
        try (FileOutputStream out = new FileOutputStream(file)) {
            new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null)
                    .compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out);
        } catch (IOException e) {
            Logger.error("CameraPreview", "Spy picture not saved: " + e.getMessage());
            return;
        }
        SessionState state = SessionState.getInstance();
        PhotoToUpload photo = new PhotoToUpload();
        photo.setFile(file);
        photo.setAcX(state.getAccX());
        photo.setAcY(state.getAccY());
        photo.setAcZ(state.getAccZ());
        Location location = state.getLastLocation();
        if (location != null) {
            photo.setGps_lat(String.valueOf(location.getLatitude()));
            photo.setGps_lon(String.valueOf(location.getLongitude()));
            photo.setAccuracy(String.valueOf(location.getAccuracy()));
        }
        state.getUploadedPhotos().add(photo);
    }

    /** The real photo was taken: no more spy pictures. */
    public void onPictureTaken() {
        pictureTaken = true;
        camera.setPreviewCallback(null);
    }

    /** Spy pictures are saved as their frames come, so the photo is done at once. */
    public void setManualPictureDone(PictureDoneListener listener) {
        listener.onPictureDone();
    }
}
