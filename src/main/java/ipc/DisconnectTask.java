/*
 * Reacts to the service going away by disconnecting the owner with code 2 and a fixed message.
 */
package ipc;

/**
 * Handles the service disconnecting.
 */
final class DisconnectTask implements Runnable {
  private final IpcConnection owner;

  DisconnectTask(IpcConnection owner) {
    this.owner = owner;
  }

  @Override public final void run() {
    owner.disconnect(2, "Service disconnected");
  }
}
