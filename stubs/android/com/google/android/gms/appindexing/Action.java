package com.google.android.gms.appindexing;

/** Stand-in (see AppIndex): what the user does with a Thing. */
public class Action {
    private Action() {
    }

    public static final class Builder {
        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
