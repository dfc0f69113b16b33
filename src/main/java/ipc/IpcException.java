package ipc;

/** An exception carrying an error code. */
public final class IpcException extends Exception {
  /**
   * Lets callers tell failure kinds apart without parsing the message.
   */
  private final int code;

  public IpcException(int code, String message) {
    super(message);
    this.code = code;
  }

  public final int getCode() {
    return code;
  }
}
