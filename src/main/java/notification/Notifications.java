package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The app's notifications.
 */
public final class Notifications {
    public static final String UPLOAD_CHANNEL = "upload";

    private Notifications() {
    }

    /** Builds the notification that shows an upload's progress, on the upload channel. */
    public static class ProgressNotificationBuilder extends Notification.Builder {
        public ProgressNotificationBuilder(Context context) {
            super(context, createChannel(context));
            setOnlyAlertOnce(true);
        }

        private static String createChannel(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(UPLOAD_CHANNEL, "Upload",
                        NotificationManager.IMPORTANCE_LOW));
            }
            return UPLOAD_CHANNEL;
        }
    }
}
