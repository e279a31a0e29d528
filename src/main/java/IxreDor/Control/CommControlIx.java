package IxreDor.Control;

import General.MSQueue;
import General.Semaphore;

import IxreDor.Comm.Communication;
import IxreDor.Comm.FramerThread;
import IxreDor.guestinst.Instrument;

/**
 * The connection dispatcher of an instrument; it makes the instrument's framers.
 */
public class CommControlIx {

  private final Instrument instrument;

  /**
   * Links this dispatcher with the instrument.
   */
  public CommControlIx(Instrument instrument) {
    this.instrument = instrument;
    instrument.setCommControlIx(this);
  }

  public FramerThread createFramerThread(Communication comm, MSQueue packetQueue,
                                         Semaphore exitFlag)
  {
    return new FramerThread(comm, packetQueue, exitFlag, instrument);
  }
}
