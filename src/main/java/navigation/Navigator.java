package navigation;

import android.app.Activity;

/**
 * Moves between the app's screens.
 */
public final class Navigator {
    private Navigator() {
    }

    /** Leaves the screen for the one that opened it. */
    public static void goBack(Activity activity) {
        activity.finish();
    }
}
