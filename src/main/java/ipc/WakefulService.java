/*
 * Starts a service for an intent while holding a shared, reference-counted wake lock created on
 * first use. The intent is tagged with a wakeful extra. Each successful start of an intent that
 * was not already tagged adds a one-minute hold.
 */
package ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.stats.WakeLock;

import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

/**
 * Starts services while holding a wake lock.
 */
public final class WakefulService {

  @GuardedBy("lockObject")
  private static WakeLock wakeLock;

  private static final long wakeTimeoutMillis = TimeUnit.MINUTES.toMillis(1);

  private static final Object lockObject = new Object();

  /**
   * Starts the service for the intent and, unless the intent was already marked wakeful, holds the
   * wake lock for one minute.
   */
  public static ComponentName startWakefulService(Context context, Intent intent) {
    synchronized (lockObject) {
      if (wakeLock == null) {
        wakeLock = new WakeLock(
            context, 1,
            "wake:com.google.firebase.iid.WakeLockHolder");
        wakeLock.setReferenceCounted(true);
      }
      // Read before the extra is overwritten, so an intent already tagged true does not take a
      // second hold.
      boolean startWithWakeLocking = intent.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
      setWakefulIntent(intent, true);
      ComponentName componentName = context.startService(intent);
      // When no service was started, this returns null without acquiring, although the intent has
      // already been tagged.
      if (componentName == null) {
        return null;
      }
      if (!startWithWakeLocking) {
        wakeLock.acquire(wakeTimeoutMillis);
      }
      return componentName;
    }
  }

  private static void setWakefulIntent(Intent intent, boolean wakeful) {
    intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", wakeful);
  }
}
