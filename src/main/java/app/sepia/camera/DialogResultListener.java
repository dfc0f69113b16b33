package app.sepia.camera;

/**
 * Implemented by the activities that host the app's dialogs: a button press comes back with the
 * button's result ("OK", "NOK", "BACK") and the tag the dialog was shown with.
 */
public interface DialogResultListener {
    void onDialogResult(String result, String tag);
}
