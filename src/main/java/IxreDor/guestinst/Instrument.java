package IxreDor.guestinst;

import General.ApplicationProperties;
import General.MSQueue;
import General.Semaphore;
import General.Util;

import IxreDor.Comm.AbstractPayloadDispatcher;
import IxreDor.Comm.Communication;
import IxreDor.Comm.FramerThread;
import IxreDor.Comm.Payload;
import IxreDor.Const;
import IxreDor.Control.CommControlIx;

import java.io.File;
import java.util.Map;

/**
 * Base class of a guest instrument. It keeps the instrument properties,
 * connection state and runs an <code>InstrumentProcess</code> while the
 * instrument is both started and connected.
 */
public abstract class Instrument {

  protected final String instrumentName;
  protected final String instrumentShortName;

  private final String iniFile;
  private final ApplicationProperties properties;

  protected CommControlIx commControl_Ix;

  private MSQueue incomingPayloadQueue;
  private Map<Integer,Payload> payloads;
  private Communication communication;
  private MSQueue framerQueue;

  private boolean connected;
  private boolean started;

  private InstrumentProcess process;

  /**
   * The short name is also used as the name of the properties file.
   *
   * @param instrumentName a full name of attached experimental device
   * @param instrumentShortName a short name of attached experimental device
   */
  public Instrument(String instrumentName, String instrumentShortName) {
    super();

    // Checked only when assertions are enabled. Otherwise a null name fails with
    // NullPointerException at trim().
    assert (instrumentName != null && instrumentName.trim().length() > 0);
    assert (instrumentShortName != null && instrumentShortName.trim().length() > 0);

    this.instrumentName = instrumentName.trim();
    this.instrumentShortName = instrumentShortName.trim();

    // The file name uses the trimmed short name and is resolved in the user directory.
    iniFile = getInstrumentShortName() + ".ini";
    properties = new ApplicationProperties(new File(Const.getUserDir(), iniFile).getPath(), instrumentName);
    // Properties are loaded before readOptions() so overrides see stored values. readOptions()
    // runs from this constructor, before subclass fields are initialized.
    properties.load();
    readOptions();
  }

  /**
   * Links the CommControl_Ix type object with this instrument.
   *
   * @param commControl_Ix the connection dispatcher
   */
  public void setCommControlIx(CommControlIx commControl_Ix) {
    this.commControl_Ix = commControl_Ix;
  }

  /**
   * Returns current instrument name, the full name
   */
  public String getInstrumentName() {
    return instrumentName;
  }

  /**
   * Returns current instrument name, the short name
   */
  public String getInstrumentShortName() {
    return instrumentShortName;
  }

  /**
   * Returns a reference to the connection dispatcher
   */
  public CommControlIx getConnectionDetector() {
    return commControl_Ix;
  }

  /**
   * Returns the stored options, for <code>readOptions()</code> and <code>saveOptions()</code>.
   */
  protected ApplicationProperties getProperties() {
    return properties;
  }

  /**
   * The method to read properties of application from
   * disk file during creation of the Instrument type
   */
  protected void readOptions() {
  }

  /**
   * The method to write properties of application to
   * disk file during the Instrument type destruction
   */
  protected void saveOptions() {
    properties.save();
  }

  /**
   * Marks current instrument to be started, start permission being granted.
   */
  synchronized public void start() {

    // The working thread runs only while the instrument is both started and connected. All four
    // state changes are synchronized; each lets the lock go only while waiting for a process to end.
    if (!started) {
      if (connected) {
        startWorkingThread();
      }
      started = true;
    }

  }

  /**
   * Stops an instrument; running process is stopped until new start.
   */
  synchronized public void stop() {

    if (started) {
      if (connected) {
        stopWorkingThread();
      }
      started = false;
    }

  }

  /**
   * Whether instrument is started or not.
   */
  public boolean isStarted() {
    return started;
  }

  private void startWorkingThread() {

    // The previous process is stopped first so at most one InstrumentProcess exists per
    // instrument.
    stopWorkingThread();
    process = new InstrumentProcess(this);
    process.start();
  }

  private void stopWorkingThread() {

    if (process != null) {
      try {
        // Interrupts are repeated every 200 ms until the thread ends. The caller's lock is let go
        // while it waits, as the process's threads take it, and another caller may end the process.
        while (process != null && process.isAlive()) {
          process.interrupt();
          wait(200);
        }
      }
      catch (InterruptedException e) {
        Util.showWarn("Instrument.stop() is interrupted");
      }
      // The reference is cleared even if the wait was interrupted and the thread is still alive.
      process = null;
    }
  }

  synchronized public void exit() {
    // The process is stopped before the options are saved.
    stop();
    saveOptions();
  }

  /**
   * Raises connection flag for current instrument and stores the given
   * communication channel. If the instrument is started, the working
   * thread is started.
   *
   * @param communication the communication channel with payloads
   */
  synchronized public void setConnected(Communication communication) {

    // A new framer queue is created for every connection.
    framerQueue = new MSQueue(20, 100);
    this.communication = communication;
    connected = true;
    if (started) {
      startWorkingThread();
    }
  }

  /**
   * Raises disconnection flag for current instrument, releases connection
   * related objects and stops the working thread if the instrument is started.
   */
  synchronized public void setDisconnected() {

    // The next getIncomingPayloadQueue() or getDataPayloadByType() call after this rebuilds the
    // queue and payloads.
    destroyConnectionLifeObjects();
    connected = false;
    if (started) {
      stopWorkingThread();
    }
  }

  /**
   * Returns a packets dispatcher responsible for handling of payloads.
   * @param incomingQueue an input queue for feeding by framer with high level packets
   * @param freeFrameQueue an output queue for packets being discarded after handling
   * @param detector a connection status detector
   */
  public abstract AbstractPayloadDispatcher getPayloadDispatcher(
          MSQueue incomingQueue,
          MSQueue freeFrameQueue,
          CommControlIx detector);

  /**
   * Returns true whether given packet type belongs to this instrument.
   */
  public abstract boolean isMyIncomingPacket(int packetType);

  /**
   * Shall return a map where keys are integer packet types and corresponding
   * values are data payloads of this instrument.
   */
  public abstract Map<Integer, Payload> createDataRelatedPayloads();

  /**
   * Creates new packets framer for current instrument.
   * @param comm a communication channel object
   * @param packetQueue queue for framer for issuing extracted frames of packets
   * @param exitFlag exit flag which will be set by the framer upon termination
   */
  public FramerThread createFramerThread(
          Communication comm,
          MSQueue packetQueue,
          Semaphore exitFlag)
  {
     return commControl_Ix.createFramerThread(comm, packetQueue, exitFlag);
  }

  /**
   * Returns the Payloads incoming queue.
   *
   * @return all incoming payloads queue
   */
  synchronized public MSQueue getIncomingPayloadQueue() {
    createConnectionLifeObjectsIfNecessary();
    return incomingPayloadQueue;
  }

  /**
   * Return a payload for given packet type. If payload can't be found, null
   * is returned.
   *
   * @param type integer value that defines a type of packet
   */
  synchronized public Payload getDataPayloadByType(int type) {
    createConnectionLifeObjectsIfNecessary();
    return payloads.get(type);
  }

  /**
   * Whether this instrument has made successful connection or not
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Gives reference to framer queue for current instrument
   */
  public MSQueue getFramerQueue() {
    // This is null before the first connection and after a disconnection.
    return framerQueue;
  }

  /**
   * Gives the low-level IO communication of the instrument
   */
  public Communication getCommunication() {
    return communication;
  }

  private void createConnectionLifeObjectsIfNecessary() {

    // if it's already done
    if (incomingPayloadQueue != null) {
      return;
    }
    incomingPayloadQueue = new MSQueue(20);
    payloads = createDataRelatedPayloads();
  }

  private void destroyConnectionLifeObjects() {
    communication = null;
    framerQueue = null;
    incomingPayloadQueue = null;
    payloads = null;
  }
}
