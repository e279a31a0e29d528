package IxreDor.Comm;

import General.MSQueue;
import General.Semaphore;
import General.Util;

import IxreDor.guestinst.Instrument;

import java.io.IOException;

/**
 * Reads frames from the communication into free buffers and passes the
 * frames of the instrument's packet types to its incoming payload queue.
 * A frame is the packet type byte, the data length byte and the data.
 */
public class FramerThread extends Thread {

  private final Communication communication;
  private final MSQueue frameQueue;
  private final Semaphore exitFlag;
  private final Instrument instrument;

  /**
   * @param communication the channel to read
   * @param frameQueue the queue of free frame buffers
   * @param exitFlag posted when the framer ends
   * @param instrument the instrument the frames are for
   */
  public FramerThread(Communication communication, MSQueue frameQueue,
                      Semaphore exitFlag, Instrument instrument)
  {
    this.communication = communication;
    this.frameQueue = frameQueue;
    this.exitFlag = exitFlag;
    this.instrument = instrument;
  }

  @Override
  public void run() {

    MSQueue incomingQueue = instrument.getIncomingPayloadQueue();
    try {
      int type;
      while ((type = communication.read()) >= 0) {
        byte[] frame = (byte[])frameQueue.pend();
        frame[0] = (byte)type;
        boolean whole = readData(frame);
        if (whole && instrument.isMyIncomingPacket(type)) {
          incomingQueue.post(frame);
        }
        else {
          frameQueue.post(frame);
        }
        if (!whole) {
          break;
        }
      }
    }
    catch (InterruptedException e) {
      // stopped
    }
    catch (IOException e) {
      Util.showWarn("Framer of " + instrument.getInstrumentShortName() + ": " + e.getMessage());
    }
    finally {
      exitFlag.post();
    }
  }

  /**
   * Reads the length and the data into the frame; data beyond the frame is dropped.
   *
   * @return <code>false</code> if the stream ends inside the frame
   */
  private boolean readData(byte[] frame) throws IOException, InterruptedException {
    int length = communication.read();
    if (length < 0) {
      return false;
    }
    frame[1] = (byte)length;
    for (int i = 0; i < length; i++) {
      int b = communication.read();
      if (b < 0) {
        return false;
      }
      if (i + 2 < frame.length) {
        frame[i + 2] = (byte)b;
      }
    }
    return true;
  }
}
