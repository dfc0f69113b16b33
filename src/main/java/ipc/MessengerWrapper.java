package ipc;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The service's Messenger, taken from the binder it returned. */
final class MessengerWrapper {
  private final Messenger messenger;

  MessengerWrapper(IBinder binder) throws RemoteException {
    String descriptor = binder.getInterfaceDescriptor();
    if (!"android.os.IMessenger".equals(descriptor)) {
      throw new RemoteException("Invalid interface descriptor: " + descriptor);
    }
    messenger = new Messenger(binder);
  }

  void send(Message message) throws RemoteException {
    messenger.send(message);
  }
}
