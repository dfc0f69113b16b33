/*
 * Runs when a binding arrives. Under the connection's lock, it wraps the binder in a
 * MessengerWrapper, marks the connection state 2 and sends the queued requests. If the binder is
 * null or wrapping fails, it disconnects with code 0 instead.
 */
package ipc;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Handles a new binding to the service.
 */
final class ConnectTask implements Runnable {
  private final IpcConnection owner;
  private final IBinder binder;

  ConnectTask(IpcConnection owner, IBinder binder) {
    this.owner = owner;
    this.binder = binder;
  }

  @Override
  public final void run() {
    synchronized (owner) {
      if (binder == null) {
        owner.disconnect(0, "Null service connection");
        return;
      }
      try {
        owner.messengerWrapper = new MessengerWrapper(binder);
      } catch (RemoteException e) {
        owner.disconnect(0, e.getMessage());
        return;
      }
      owner.state = 2;
      owner.sendQueuedRequests();
    }
  }
}
