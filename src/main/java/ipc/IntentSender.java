package ipc;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Abstraction for sending intents.
 */
public interface IntentSender {
  /** Sends the intent. */
  Task<Void> send(Intent intent);
}
