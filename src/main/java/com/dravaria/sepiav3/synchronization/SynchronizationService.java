/*
 * Each start request runs synchronize on a fresh worker thread and ends in a finally block that
 * lowers the shared counter and stops that request. synchronize reads vehicles in READYTOSYNC or
 * INPROGRESS, calls sendVehicle, which checks in only READYTOSYNC vehicles and moves them to
 * INPROGRESS, then sendImage for each READYTOSYNC picture, which marks it COMPLETE. A vehicle
 * becomes COMPLETE only when all those picture uploads succeeded; otherwise it stays INPROGRESS
 * and the next run sends just its pictures.
 */
package com.dravaria.sepiav3.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravaria.sepiav3.SepiaApplication;
import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.dbModel.Image;
import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.model.ServerResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.alternative2.form.SepiaUploader;
import logging.Logger;

/**
 * Uploads what was checked: every vehicle saved as READYTOSYNC goes with its results to its own
 * server (checkIn, in the session of that server), then its pictures (savePic); what the server
 * took is marked COMPLETE. The progress goes out as the UPLOAD_PROGRESS broadcast. Callers raise
 * the counter before they start the service, so that no second upload is started meanwhile; a
 * run lowers it when it ends.
 */
public class SynchronizationService extends Service {
    private static final String TAG = "SYNC";
    /**
     * Shared by every instance; all access goes through the static synchronized methods, so it is
     * guarded by the class lock.
     */
    private static int synchronizationCounter = 0;

    public static synchronized int getSynchronizationCounter() {
        return synchronizationCounter;
    }

    public static synchronized void increaseSynchronizationCounter() {
        synchronizationCounter++;
    }

    /**
     * Clamped at zero so a decrement without a matching increase never makes it negative.
     */
    private static synchronized void decreaseSynchronizationCounter() {
        if (synchronizationCounter > 0) {
            synchronizationCounter--;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The upload does database and network work, so it runs on its own thread rather than the
        // main thread that calls onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronize();
                } catch (RuntimeException e) {
                    Logger.error(TAG, "Synchronization failed", e);
                } finally {
                    // Runs on success and on failure alike, so the counter is always lowered;
                    // stopSelf(startId) stops the service only if no later start request has
                    // arrived.
                    decreaseSynchronizationCounter();
                    stopSelf(startId);
                }
            }
        }, "SynchronizationService").start();
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    void synchronize() {
        SepiaUploader uploader = new SepiaUploader(this);
        // A new session is opened for this run.
        DaoSession session = SepiaApplication.getInstance().getDaoMaster().newSession();
        // INPROGRESS vehicles are included because they were already checked in and may still have
        // pictures to send.
        List<FloorcheckVehicle> vehicles = session.getFloorcheckVehicleDao().queryBuilder()
                .whereOr(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC),
                        FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.INPROGRESS)).list();
        uploader.sendProgressBroadcast(this, 0);
        int done = 0;
        for (FloorcheckVehicle vehicle : vehicles) {
            Server2 server = vehicle.getServer();
            // The vehicle is skipped but still counted in the progress below.
            if (server == null || !server.hasValidLogin()) {
                Logger.warn(TAG, "No session for the server of vehicle " + vehicle.getObjectId());
            } else if (sendVehicle(uploader, server, vehicle)) {
                boolean allPictures = true;
                for (Image image : vehicle.getImages()) {
                    if (image.getStatus() == AuditObjectStatus.READYTOSYNC) {
                        // &= does not short-circuit, so every READYTOSYNC picture is tried even
                        // after an earlier one failed, and one failure keeps allPictures false.
                        allPictures &= sendImage(uploader, server, vehicle, image);
                    }
                }
                if (allPictures) {
                    vehicle.setStatus(AuditObjectStatus.COMPLETE);
                    vehicle.update();
                }
            }
            done++;
            // The last step is left out because 100 is sent after the loop; with 3 vehicles the
            // broadcasts are 0, 33, 66 and then 100, and with none just 0 and 100.
            if (done < vehicles.size()) {
                uploader.sendProgressBroadcast(this, 100 * done / vehicles.size());
            }
        }
        uploader.sendProgressBroadcast(this, 100);
    }

    /** checkIn of the vehicle's exposed fields (with its results); true when the server says OK. */
    private boolean sendVehicle(SepiaUploader uploader, Server2 server, FloorcheckVehicle vehicle) {
        if (vehicle.getStatus() != AuditObjectStatus.READYTOSYNC) {
            // An INPROGRESS vehicle was checked in on an earlier run, so no request is made and
            // its pictures proceed.
            return true;
        }
        // The returned list is not used; the call is made before serialising so the results go
        // into the JSON.
        vehicle.getResults();
        // Only fields annotated with @Expose are serialised.
        Gson mapper = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            String body = "checkIn&param=" + URLEncoder.encode(mapper.toJson(vehicle), "UTF-8")
                    + "&sessionId=" + server.getSessionId();
            HttpURLConnection connection = uploader.openUrlConnection(server.getSrvUrl());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the stream finishes the request body before the response code is read.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any non-200 answer leaves the status unchanged, so the vehicle is sent again on
                // the next run.
                return false;
            }
            ServerResponse response = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"),
                    ServerResponse.class);
            // A null response, as from an empty body, counts as failure.
            boolean ok = response != null && "OK".equals(response.response);
            if (ok) {
                // Recorded before any picture is sent, so a later picture failure does not cause a
                // second check-in.
                vehicle.setStatus(AuditObjectStatus.INPROGRESS);
                vehicle.update();
            }
            return ok;
        } catch (Exception e) {
            // Any exception, including an I/O error, is logged and reported as failure.
            Logger.warn(TAG, "checkIn of " + vehicle.getObjectId() + " failed: " + e);
            return false;
        }
    }

    private boolean sendImage(SepiaUploader uploader, Server2 server, FloorcheckVehicle vehicle, Image image) {
        // Locale.US keeps the formatted digits independent of the device language; a missing time
        // is sent as an empty value.
        String takenAt = image.getTakenAt() == null ? ""
                : new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).format(image.getTakenAt());
        String post = "savePic=" + "&objId=" + vehicle.getObjectId() + "&uid=" + vehicle.getBoxId()
                + "&sessionId=" + server.getSessionId() + "&gpsLat=" + image.getLatitude()
                + "&gpsLon=" + image.getLogitude() + "&acu=" + image.getAccuracy() + "&acX=" + image.getAccX()
                + "&acY=" + image.getAccY() + "&acZ=" + image.getAccZ() + "&pCode=" + image.getType()
                + "&takenAt=" + takenAt;
        String result = uploader.uploadMultipart(server.getSrvUrl(), post, image.getPath(), "image");
        // Only the exact string "error" counts as failure; any other result marks the picture
        // COMPLETE.
        if ("error".equals(result)) {
            return false;
        }
        image.setStatus(AuditObjectStatus.COMPLETE);
        image.update();
        return true;
    }
}
