package IxreDor.guestinst;

import General.MSQueue;
import General.Util;

import IxreDor.Comm.Payload;

/**
 * Base payload for guest instruments with packet length checking.
 */
public class PayloadGuest extends Payload {

  protected PayloadGuest() {
  }

  protected PayloadGuest(String name, int minLength, int maxLength,
                         int type, byte[] data)
  {
    // The length defaults to the whole data array.
    this(name, minLength, maxLength, type, data, data.length);
  }

  protected PayloadGuest(String name, int minLength, int maxLength,
                         int type, byte[] data, int length)
  {
    super(type, length, data);
    this.name = name;
    minTypeLength = minLength;
    maxTypeLength = maxLength;
  }

  /**
   * Checks the packet and processes it; the queue is not used.
   * @param queue the queue where to return discarding data buffer
   * @exception InterruptedException only for the subclasses needs
   */
  @Override
  public void handle(MSQueue queue) throws InterruptedException {
    check();
    process();
  }

  /**
   * Checks whether packet length fits in given range.
   *
   * @return error code, 0 if the length is valid
   */
  @Override
  public int check() {

    // The previous result is cleared so each check reports only the current length.
    error = 0;
    errMsg = null;

    // error 2: bad length
    if (length < minTypeLength || maxTypeLength != -1 && length > maxTypeLength) {
      error = 2;

      errMsg = ERR_MES[error];
      if (maxTypeLength == -1) {
        errMsg += ", should be >= " + minTypeLength + ", but is " + length;
      }
      else {
        errMsg += ", should be between " + minTypeLength + " and " + maxTypeLength + ", but is " + length;
      }
    }
    return error;
  }

  @Override
  public int getError() {
    return error;
  }

  /**
   * Reports error with the payload name and error text.
   */
  protected void showError() {
    Util.showError(getInfoStart() + "bad " + name + " packet, " + "\n" + "Error: " + getErrText());
  }

  protected String getErrText(String[] myErrMes) {
    if (error == 2) {
      return getErrText(error, myErrMes) + ", " + length + ", but shoud be " +
          getRangeMessage(minTypeLength, maxTypeLength);
    }
    // For error 3, a message set beforehand takes precedence over the table text.
    if (error == 3 && errMsg != null) {
      return errMsg;
    }
    return getErrText(error, myErrMes);
  }
}
