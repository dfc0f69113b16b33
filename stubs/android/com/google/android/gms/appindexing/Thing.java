package com.google.android.gms.appindexing;

import android.net.Uri;

/** Stand-in (see AppIndex): the page of the app that an Action is about. */
public class Thing {
    private Thing() {
    }

    public static final class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
