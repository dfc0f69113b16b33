package ipc;

import android.os.Bundle;

/** A request whose reply is the bundle the service put under "data". */
final class BundleRequest extends IpcRequest<Bundle> {
  BundleRequest(int id, int what, Bundle data) {
    super(id, what, data);
  }

  @Override
  boolean isOneWay() {
    return false;
  }

  @Override
  void handleResponse(Bundle response) {
    Bundle data = response.getBundle("data");
    finish(data == null ? Bundle.EMPTY : data);
  }
}
