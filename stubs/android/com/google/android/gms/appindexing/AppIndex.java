package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the App Indexing API, which is not served here: start and end only keep the action
 * being viewed while the client is connected; nothing is indexed.
 */
public final class AppIndex {
    public static final Object API = "AppIndex.API";

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private Action current;

        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                current = action;
            }
        }

        public void end(GoogleApiClient client, Action action) {
            current = null;
        }

        public Action getCurrent() {
            return current;
        }
    }
}
