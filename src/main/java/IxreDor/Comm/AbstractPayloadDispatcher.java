package IxreDor.Comm;

import General.MSQueue;
import General.Util;

/**
 * Takes frames from the incoming queue, has the payload of each frame's type
 * handle it and returns the frame to the free frame queue.
 */
public abstract class AbstractPayloadDispatcher extends Thread {

  private final MSQueue incomingQueue;
  private final MSQueue freeFrameQueue;

  public AbstractPayloadDispatcher(MSQueue incomingQueue, MSQueue freeFrameQueue) {
    this.incomingQueue = incomingQueue;
    this.freeFrameQueue = freeFrameQueue;
  }

  /**
   * Returns the payload for the packet type, or null if there is none.
   */
  public abstract Payload getPayload(int type);

  @Override
  public void run() {
    try {
      while (!isInterrupted()) {
        byte[] frame = (byte[])incomingQueue.pend();
        int type = frame[0] & 0xFF;
        Payload payload = getPayload(type);
        if (payload != null) {
          payload.put(frame, 2, frame[1] & 0xFF);
          payload.handle(freeFrameQueue);
        }
        else {
          Util.showWarn("No payload for packet type " + type);
        }
        freeFrameQueue.post(frame);
      }
    }
    catch (InterruptedException e) {
      // stopped
    }
  }
}
