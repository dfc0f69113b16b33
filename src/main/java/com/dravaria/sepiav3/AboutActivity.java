/*
 * Shows the app name with its version name. Only when SessionState holds a non-empty app URL does
 * it also reveal a line pointing to that URL.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.alternative2.form.SessionState;

/**
 * The app's name and version and, when the server announced a newer version at login (appURL),
 * the link to it.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version is left empty, so the line reads as the
            // app name followed by a trailing space.
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);
        String appUrl = SessionState.getInstance().getAppUrl();
        // With a null or empty URL, the update view keeps whatever visibility the layout gives it.
        if (appUrl != null && !appUrl.isEmpty()) {
            TextView update = findViewById(R.id.about_update);
            update.setText(getString(R.string.about_update) + " " + appUrl);
            update.setVisibility(View.VISIBLE);
        }
    }
}
