/*
 * Holds the camera and vibration permission names as one shared array.
 */
package ocr;

public final class PermissionsKt {
    private static final String[] requiredPermissions = {"android.permission.CAMERA", "android.permission.VIBRATE"};

    public static final String[] getRequiredPermissions() {
        return requiredPermissions;
    }
}
