package ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

/**
 * One binding to the service that answers {@link #ACTION} in the app's own package. States: 0 new,
 * 1 binding, 2 connected, 3 unbound once idle, 4 closed by an error; from 3 on it takes no more
 * requests. Error codes: 0 no connection, 2 disconnected, 3 timed out.
 */
final class IpcConnection implements ServiceConnection {
  static final String ACTION = "ipc.MESSENGER";

  final MessengerClient client;

  @GuardedBy("this")
  int state = 0;

  MessengerWrapper messengerWrapper;

  final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));

  @GuardedBy("this")
  final Queue<IpcRequest<?>> queue = new ArrayDeque<>();

  @GuardedBy("this")
  final SparseArray<IpcRequest<?>> pendingRequests = new SparseArray<>();

  IpcConnection(MessengerClient client) {
    this.client = client;
  }

  /** Queues the request, binding first when new; false once the connection is closing. */
  synchronized boolean sendRequest(IpcRequest<?> request) {
    switch (state) {
      case 0:
        queue.add(request);
        state = 1;
        Intent intent = new Intent(ACTION).setPackage(client.appContext.getPackageName());
        if (!client.appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
          disconnect(0, "Unable to bind to service");
        }
        return true;
      case 1:
        queue.add(request);
        return true;
      case 2:
        queue.add(request);
        sendQueuedRequests();
        return true;
      default:
        return false;
    }
  }

  void sendQueuedRequests() {
    client.scheduler.execute(new QueueDrainer(this));
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    client.scheduler.execute(new ConnectTask(this, service));
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    client.scheduler.execute(new DisconnectTask(this));
  }

  /** Closes the connection and fails every queued and pending request with the code. */
  synchronized void disconnect(int code, String message) {
    if (state == 4) {
      return;
    }
    if (state != 0 && state != 3) {
      client.appContext.unbindService(this);
    }
    state = 4;
    IpcException error = new IpcException(code, message);
    for (IpcRequest<?> request : queue) {
      request.fail(error);
    }
    queue.clear();
    for (int i = 0; i < pendingRequests.size(); i++) {
      pendingRequests.valueAt(i).fail(error);
    }
    pendingRequests.clear();
  }

  synchronized void timeoutRequest(int id) {
    IpcRequest<?> request = pendingRequests.get(id);
    if (request != null) {
      pendingRequests.remove(id);
      request.fail(new IpcException(3, "Timed out waiting for response"));
      unbindIfIdle();
    }
  }

  /** Unbinds once nothing is queued or waiting for a reply. */
  synchronized void unbindIfIdle() {
    if (state == 2 && queue.isEmpty() && pendingRequests.size() == 0) {
      state = 3;
      client.appContext.unbindService(this);
    }
  }

  private boolean handleReply(Message reply) {
    IpcRequest<?> request;
    synchronized (this) {
      request = pendingRequests.get(reply.arg1);
      if (request == null) {
        return true;
      }
      pendingRequests.remove(reply.arg1);
      unbindIfIdle();
    }
    Bundle data = reply.getData();
    request.handleResponse(data);
    return true;
  }
}
