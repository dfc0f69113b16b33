/*
 * QueueDrainer schedules this 30 seconds after a request is sent; it asks the owner to time out
 * that request by its id.
 */
package ipc;

/**
 * Times out a sent request.
 */
final class TimeoutTask implements Runnable {
  private final IpcConnection owner;
  private final IpcRequest request;

  TimeoutTask(IpcConnection owner, IpcRequest request) {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public final void run() {
    owner.timeoutRequest(request.id);
  }
}
