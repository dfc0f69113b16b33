package ipc;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One request to the service: its id (matched by the reply and the timeout), its kind, its data and
 * the task that completes with the reply or fails with an {@link IpcException}.
 */
abstract class IpcRequest<T> {
  final int id;
  final int what;
  final Bundle data;
  final TaskCompletionSource<T> taskSource = new TaskCompletionSource<>();

  IpcRequest(int id, int what, Bundle data) {
    this.id = id;
    this.what = what;
    this.data = data;
  }

  /** A one-way request expects no reply. */
  abstract boolean isOneWay();

  /** Reads the reply's data and completes the task. */
  abstract void handleResponse(Bundle response);

  final void finish(T result) {
    taskSource.trySetResult(result);
  }

  final void fail(IpcException error) {
    taskSource.trySetException(error);
  }

  @Override
  public String toString() {
    return "Request { what=" + what + " id=" + id + " oneWay=" + isOneWay() + "}";
  }
}
