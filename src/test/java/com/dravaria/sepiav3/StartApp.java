/*
 * Launches the app once the way a phone's launcher would and records its first screen. main runs
 * the single test through JUnitCore, so the Robolectric runner sets up the Android environment
 * even when it is started from a command line. The test starts the server, resolves the launcher
 * activity from the package manager's launch intent and builds it. Once the server list has
 * entries, it prints the visible text of the window and draws the decor view into a PNG file.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sepiaserver.SepiaServer;

/**
 * The README's start command: starts the stand-in server, then the app in Robolectric as a phone's
 * launcher does (the launcher activity of the manifest, permissions granted, the directory setting
 * pointing at the stand-in), prints the visible text of the first screen and saves a picture of
 * it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is 0 only when the test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SepiaServer server = AppDriver.startServer();
        System.out.println("Sepia stand-in server: " + server.directoryUrl());
        Intent launch = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView servers = screen.findViewById(R.id.serverSelectionList);
        // The list is filled only after the server answers, so it is polled until it has an
        // adapter with at least one entry.
        AppDriver.waitUntil("the server list", () -> servers.getAdapter() != null && servers.getAdapter().getCount() > 0);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + "):");
        printText(root);
        // The bitmap takes the laid-out size of the decor view; the NATIVE graphics mode on the
        // class is what lets draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and a failed write is rethrown unchecked
        // so that the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("Picture of the screen: target/start-screen.png");
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints non-empty TextView text in view order; an
     * invisible view is skipped together with its whole subtree.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
