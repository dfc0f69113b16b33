package ipc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.concurrent.GuardedBy;

/**
 * Queues requests to a service and hands them to the current {@link IpcConnection}, replacing the
 * connection when it no longer accepts requests.
 */
public final class MessengerClient {
  /**
   * One client per process; the context passed on later calls is ignored.
   */
  @GuardedBy("MessengerClient.class")
  private static MessengerClient instance;

  @GuardedBy("this")
  private IpcConnection connection =
      new IpcConnection(this);

  @GuardedBy("this")
  private int nextId = 1;

  final Context appContext;

  final ScheduledExecutorService scheduler;

  private MessengerClient(Context appContext, ScheduledExecutorService scheduler) {
    this.scheduler = scheduler;
    // Keeps the application context so a short-lived context passed in is not retained.
    this.appContext = appContext.getApplicationContext();
  }

  /**
   * Ids start at 1 and are unique per client; they match replies and timeouts to requests.
   */
  private synchronized int nextMessageId() {
    return nextId++;
  }

  /** Returns the singleton instance of the IPC client. */
  public static synchronized MessengerClient getInstance(Context context) {
    if (instance == null) {
      instance = new MessengerClient(context,
          Executors.newScheduledThreadPool(1,
              new NamedThreadFactory("MessengerIpcClient")));
    }
    return instance;
  }

  /** Enqueues a request and returns a task for its result. */
  private synchronized <T> Task<T> enqueue(IpcRequest<T> request) {
    if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
      Log.d("MessengerIpcClient", "Queueing " + request);
    }

    // A connection that refuses the request has been closed; a fresh one is made and the request
    // goes to it, so a request is never dropped for that reason.
    if (!connection.sendRequest(request)) {
      connection = new IpcConnection(this);
      connection.sendRequest(request);
    }
    return request.taskSource.getTask();
  }

  /** Enqueues a request carrying the bundle and returns a task for its reply. */
  public final Task<Bundle> sendMessage(int what, Bundle bundle) {
    // The what argument is not used; every message is sent as a request of kind 1.
    return enqueue(new BundleRequest(nextMessageId(), 1, bundle));
  }
}
