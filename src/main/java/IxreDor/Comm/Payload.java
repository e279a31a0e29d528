package IxreDor.Comm;

import General.MSQueue;

/**
 * A packet payload: its type, length and data, and the result of its check.
 */
public abstract class Payload {

  /**
   * Error texts by error code: 2 is a bad length, 3 bad data.
   */
  protected static final String[] ERR_MES = {
    "no error",
    "error",
    "bad packet length",
    "bad packet data"
  };

  protected String name;
  protected int type;
  protected int length;
  protected byte[] data;
  protected int minTypeLength;
  protected int maxTypeLength;
  protected int error;
  protected String errMsg;

  public Payload() {
  }

  public Payload(int type, int length, byte[] data) {
    this.type = type;
    this.length = length;
    this.data = data;
  }

  /**
   * Copies the packet data, as much as fits, and keeps its length.
   *
   * @param bytes the source
   * @param index the start of the data in the source
   * @param length the packet data length
   */
  public void put(byte[] bytes, int index, int length) {
    this.length = length;
    int count = Math.min(length, Math.min(data.length, bytes.length - index));
    System.arraycopy(bytes, index, data, 0, count);
  }

  /**
   * Handles the packet.
   *
   * @param queue the queue where to return discarding data buffer
   */
  public abstract void handle(MSQueue queue) throws InterruptedException;

  /**
   * Checks the packet.
   *
   * @return error code, 0 if the packet is valid
   */
  public abstract int check();

  public abstract int getError();

  /**
   * Processes the packet data; subclasses fill it.
   */
  protected void process() {
  }

  public String getInfoStart() {
    return "Packet type " + type + ": ";
  }

  public String getErrText() {
    if (errMsg != null) {
      return errMsg;
    }
    return ERR_MES[error];
  }

  public String getErrText(int error, String[] errMes) {
    return errMes[error];
  }

  /**
   * Describes a length range; a maximum of -1 is open.
   */
  public static String getRangeMessage(int min, int max) {
    if (max == -1) {
      return ">= " + min;
    }
    return "between " + min + " and " + max;
  }
}
