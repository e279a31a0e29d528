/*
 * Runs one connection session of an Instrument as a thread. It starts a framer thread that takes
 * frames from the instrument's communication into the framer queue, then a payload dispatcher that
 * reads the instrument's incoming payload queue and hands used frames back to the framer queue. It
 * then waits until the framer signals termination or either thread dies, and stops both. The
 * communication and framer queue are read in the constructor, so the instrument must be connected
 * first.
 */
package IxreDor.guestinst;

import General.MSQueue;
import General.Semaphore;
import General.Util;

import IxreDor.Comm.AbstractPayloadDispatcher;
import IxreDor.Comm.Communication;
import IxreDor.Comm.FramerThread;

/**
 * The InstrumentProcess runs both payloads dispatching and frames framing
 * for extracting from Communication
 */
public class InstrumentProcess extends Thread {

  private final Instrument instrument;
  private final Communication communication;

  private MSQueue framerQueue;
  private MSQueue incomingPayloadQueue;
  private AbstractPayloadDispatcher payloadDispatcher;

  private FramerThread framerThread;

  public InstrumentProcess(Instrument instrument) {

    // A static helper is used because the name is needed before super() returns.
    super(getName(instrument));
    this.instrument = instrument;
    communication = instrument.getCommunication();
    // Held here, so a later setDisconnected clearing the instrument's fields does not reach this
    // thread.
    framerQueue = this.instrument.getFramerQueue();

    setPriority(Thread.NORM_PRIORITY + 3);
  }

  private static String getName(Instrument instrument) {
    assert (instrument != null);
    return instrument.getInstrumentShortName();
  }

  @Override
  public void run() {

    // Starts with no permits; the framer sets it on termination.
    Semaphore terminated = new Semaphore(0);

    framerThread = instrument.createFramerThread(communication, framerQueue, terminated);
    framerThread.setPriority(Thread.NORM_PRIORITY + 2);
    framerThread.start();

    incomingPayloadQueue = instrument.getIncomingPayloadQueue();

    payloadDispatcher = instrument.getPayloadDispatcher(
        incomingPayloadQueue,
        framerQueue,
        instrument.getConnectionDetector());

    payloadDispatcher.setPriority(Thread.NORM_PRIORITY + 2);
    payloadDispatcher.start();


    try {
      // Each pass blocks in pend for up to 1500 ms, so both threads are checked at least that
      // often.
      while (!terminated.pend(1500) &&
             framerThread.isAlive() && payloadDispatcher.isAlive())
      {
      }
    }
    catch (InterruptedException e) {
      Util.showWarn("Thread " + getName() + " interrupted");
    }
    finally {
      // Also runs after the interrupt that Instrument.stopWorkingThread sends.
      shutdown();
    }
  }

  private void shutdown() {

    // The dispatcher is stopped before the framer, each interrupted and joined in 100 ms steps
    // until dead. An interrupt of this thread abandons none of them.
    while (payloadDispatcher.isAlive()) {
      try {
        payloadDispatcher.interrupt();
        payloadDispatcher.join(100);
      }
      catch (InterruptedException e) {
        Util.showWarn("InstrumentProcess.shutdown() interrupted");
      }
    }

    while (framerThread.isAlive()) {
      try {
        framerThread.interrupt();
        framerThread.join(100);
      }
      catch (InterruptedException e) {
        Util.showWarn("InstrumentProcess.shutdown() interrupted");
      }
    }
  }
}
