/*
 * Sends the connection's queued requests one at a time while its state is 2. Under the owner's
 * lock, each request moves into the pending map and gets a 30-second TimeoutTask. It is then
 * wrapped in a Message and sent outside the lock. The loop stops when the state changes, or when
 * the queue empties, in which case the owner may unbind.
 */
package ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Sends queued requests to the service while the connection is established.
 */
final class QueueDrainer implements Runnable {
  private final IpcConnection owner;

  QueueDrainer(IpcConnection owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    while (true) {
      final IpcRequest next;
      synchronized (owner) {
        // 2 means connected
        if (owner.state != 2) {
          return;
        }

        if (owner.queue.isEmpty()) {
          owner.unbindIfIdle();
          return;
        }

        // The request enters the pending map and gets its timeout before it is sent, so it is
        // already registered by id when the send happens.
        next = owner.queue.poll();
        owner.pendingRequests.put(next.id, next);
        owner.client.scheduler.schedule(new TimeoutTask(owner, next),
            30, TimeUnit.SECONDS);
      }

      if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
        Log.d("MessengerIpcClient", "Sending " + next);
      }

      final MessengerWrapper wrapper = owner.messengerWrapper;
      Context context = owner.client.appContext;
      Messenger replyTo = owner.replyMessenger;
      Message request = Message.obtain();
      request.what = next.what;
      request.arg1 = next.id;
      request.replyTo = replyTo;

      Bundle bundle = new Bundle();
      bundle.putBoolean("oneWay", next.isOneWay());
      bundle.putString("pkg", context.getPackageName());
      bundle.putBundle("data", next.data);
      request.setData(bundle);

      try {
        wrapper.send(request);
      } catch (RemoteException e) {
        // A failed send disconnects the owner with code 2 rather than leaving the loop here; the
        // next pass rechecks the state under the lock.
        owner.disconnect(2, e.getMessage());
      }
    }
  }
}
