package com.dravaria.sepiav3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.dravaria.sepiav3.dbModel.Server2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.alternative2.form.SessionState;
import sepiaserver.SepiaServer;

/** Starts the stand-in server and the app as a phone does, and waits for the app's background work. */
final class AppDriver {
    static final Path SEED = Paths.get("stubs/sepia-server/sepia-data.json");

    private AppDriver() {
    }

    /** A fresh stand-in on a free port with the seed data, the app's directory setting pointed at it. */
    static SepiaServer startServer() throws IOException {
        Path data = Files.createTempFile("sepia-data", ".json");
        SepiaServer server = SepiaServer.start(SEED, data, 0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("SEPIA_DIRECTORY_URL", server.directoryUrl()).commit();
        resetStatic(SessionState.class, "instance");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        return server;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A server of the directory as the settings leave it: active, configured, with its user. */
    static Server2 configureServer(String srvId, String user, String password, boolean selected) {
        Server2 server = new Server2(null, srvId, srvId, "", user, password, true, selected, true, "", null, -1);
        SepiaApplication.getInstance().getDaoMaster().newSession().getServer2Dao().insert(server);
        return server;
    }

    static ActivityController<WelcomeActivity> launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    /** Sets DEMO up for the user, launches the app and waits for its start: the counting login, then the selected server's. */
    static WelcomeActivity launchLoggedIn(SepiaServer server, String user, String password) {
        configureServer("DEMO", user, password, true);
        WelcomeActivity welcome = launch().get();
        waitUntil("the start", () -> server.requests("login") >= 2
                && ((android.widget.ProgressBar) welcome.findViewById(R.id.welcomeProgress)).getProgress() == 0);
        return welcome;
    }

    /** Taps the vehicle with the object id in the vehicle list and answers the screen it opens. */
    static Intent tapVehicle(FloorcheckActivity list, String oid) {
        android.widget.ListView vehicles = list.findViewById(R.id.floorcheck_list);
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            if (oid.equals(((com.dravaria.sepiav3.model.Vehicle) vehicles.getAdapter().getItem(i)).oid)) {
                shadowOf(vehicles).performItemClick(i);
            }
        }
        return shadowOf(list).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (background tasks run meanwhile). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Waits for the activity to start another screen and answers its intent. */
    static Intent waitForStarted(Activity activity, Class<?> screen) {
        Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** A command sent straight to the stand-in, as another device would; answers its reply. */
    static String post(SepiaServer server, String body) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + server.port() + "/sepia").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    @SuppressWarnings("unchecked")
    static <T> T staticField(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void resetStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType().isPrimitive() ? 0 : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
