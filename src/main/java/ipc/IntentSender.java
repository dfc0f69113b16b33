package ipc;

import android.content.Intent;

/**
 * Abstraction for sending intents.
 */
public interface IntentSender {
  /** Sends the intent. */
  l2.h_2<Void> send(Intent intent);
}
