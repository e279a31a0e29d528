/*
 * Drives the library from a caller's side in two parts. First, a Thermometer instrument is started
 * and then connected over a loopback socket to a Device that has already written FRAMES. The
 * framer, the dispatcher and the Reading payload turn each packet into one line on the results
 * queue, which main polls before disconnecting and exiting. Second, a Preface built over a
 * Reception program and a Station shows how applied processing steps, transmitter settings,
 * shortened packing and stored contents change what the preface reports. The tests in this package
 * reuse these nested classes, so the tests assert their behaviour.
 */
package example;

import General.AbstractStation;
import General.MSQueue;
import General.Quantities.Units;
import General.TimeScale;

import IxreDor.Comm.AbstractPayloadDispatcher;
import IxreDor.Comm.Communication;
import IxreDor.Comm.Payload;
import IxreDor.Control.CommControlIx;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.F_AppVersion;
import IxreDor.Data.HkData.CEQData;
import IxreDor.Data.ProcessingParams;
import IxreDor.Data.Program.OpSpec_AbstractGeneralReception;
import IxreDor.Data.ScData.Preface.UniPreface;
import IxreDor.guestinst.Instrument;
import IxreDor.guestinst.PayloadGuest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A caller of the library: a guest instrument fed by a device stand-in, and a
 * measurement preface of a reception program.
 */
public class Example {

  /** Frames the device sends: type, length, data. Good, foreign type, short, good. */
  static final byte[] FRAMES = {1, 2, 1, 2,  9, 1, 5,  1, 1, 7,  1, 3, 0, 1, 0};

  /** A guest instrument whose packets of type 1 carry a reading of 2 to 4 bytes. */
  static class Thermometer extends Instrument {
    /**
     * The one packet type this instrument claims; isMyIncomingPacket and the payload map both key
     * on it, and Reading passes it to its superclass.
     */
    static final int READING = 1;
    /** What the payload made of each packet. */
    final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    /** An option kept in the options file. */
    int runs;

    /**
     * The second name gives the options file, thermo.ini, which the tests find in the working
     * directory. The superclass constructor already calls readOptions, so runs holds the saved
     * count once this returns. Because runs has no initializer, nothing resets it afterwards.
     */
    Thermometer() {
      super("Example thermometer", "thermo");
    }

    @Override
    protected void readOptions() {
      // A missing key reads as 0, so a first run counts from zero; a value that is not a number
      // makes Integer.parseInt throw NumberFormatException.
      runs = Integer.parseInt(getProperties().getProperty("runs", "0"));
    }

    @Override
    protected void saveOptions() {
      // The property is set before the superclass call so that call sees the current count; exit
      // reaches this, and the tests then find thermo.ini written.
      getProperties().setProperty("runs", String.valueOf(runs));
      super.saveOptions();
    }

    @Override
    public AbstractPayloadDispatcher getPayloadDispatcher(MSQueue incomingQueue,
        MSQueue freeFrameQueue, CommControlIx detector) {
      // Only getPayload is overridden: each packet type is resolved to a payload through
      // getDataPayloadByType.
      return new AbstractPayloadDispatcher(incomingQueue, freeFrameQueue) {
        @Override
        public Payload getPayload(int type) {
          return getDataPayloadByType(type);
        }
      };
    }

    @Override
    public boolean isMyIncomingPacket(int packetType) {
      // The framer drops packets this rejects, so the type 9 frame in FRAMES never yields a
      // result.
      return packetType == READING;
    }

    @Override
    public Map<Integer, Payload> createDataRelatedPayloads() {
      // A fresh map per call; the Reading shares this instrument's results queue, so what the
      // payload produces is visible through the results field.
      Map<Integer, Payload> payloads = new HashMap<Integer, Payload>();
      payloads.put(READING, new Reading(results));
      return payloads;
    }
  }

  /** The reading payload: a big-endian number. */
  static class Reading extends PayloadGuest {
    private final BlockingQueue<String> results;

    Reading(BlockingQueue<String> results) {
      // Accepts data lengths 2 to 4 inclusive for type READING; a length outside that range sets
      // error 2 before process runs, as the tests show.
      super("reading", 2, 4, Thermometer.READING, new byte[4]);
      this.results = results;
    }

    @Override
    protected void process() {
      // On a bad length the error text, e.g. "bad packet length, should be between 2 and 4, but is
      // 1", goes to results in place of a reading, so the caller still gets one entry per packet.
      if (getError() != 0) {
        showError();
        results.add(getErrText());
        return;
      }
      int value = 0;
      // Reads the first length bytes as an unsigned big-endian number; masking with 0xFF stops
      // negative bytes from sign-extending. For data 1, 2 the value goes 1, then 1<<8|2 = 258; for
      // 0, 1, 0 it ends at 256. A 4-byte value whose first byte is above 0x7F comes out negative.
      for (int i = 0; i < length; i++) {
        value = value << 8 | data[i] & 0xFF;
      }
      results.add("reading " + value);
    }
  }

  /** Stand-in for the device: a loopback server that sends frames to its one client. */
  static class Device {
    private Socket device;

    /** Returns a socket connected to the device, which has sent the frames to it. */
    Socket connect(byte[] frames) throws IOException {
      // Port 0 picks any free port, and the backlog of 1 holds the single client. The client
      // connects before accept, which works on one thread because the connection completes in the
      // backlog. Closing the server socket at the end of the try leaves both connected sockets
      // open.
      try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        device = server.accept();
        // These few bytes fit in the socket buffer, so the write returns before anyone reads them;
        // the instrument reads them once it is started and connected.
        device.getOutputStream().write(frames);
        return client;
      }
    }

    /** Ends the stream. */
    void close() throws IOException {
      // Closing this side gives the client end of stream, which the tests use to end a started
      // process.
      device.close();
    }
  }

  /** A reception program; its settings are open to change. */
  static class Reception extends OpSpec_AbstractGeneralReception {
    /**
     * Plain fields behind the getters let callers change the program after a Preface is built on
     * it; the preface reads them when asked, as the tests that change dataKind show.
     */
    int dataKind = IONOGRAM;
    int groups = 10;
    int databins = 8;
    int databinSize = 100;
    boolean transmitterMode;
    boolean oblique;
    String transmitterID = "";

    public int getNumberOfAntennas() { return 4; }
    public int getDataKind() { return dataKind; }
    public int getNumberOfGroups() { return groups; }
    public int getNumberOfDatabins() { return databins; }
    public int getDatabinSize() { return databinSize; }
    public boolean getTransmitterModeEnabled() { return transmitterMode; }
    public boolean isObliqueListeningMode() { return oblique; }
    public String getTransmitterID() { return transmitterID; }
  }

  /**
   * The code is what getStationById stores, so a transmitter ID such as TXS007 comes back as a
   * Station with code 7.
   */
  static class Station extends AbstractStation {
    final int code;

    Station(int code) {
      this.code = code;
    }

    /**
     * Reports 2 antennas at any time, fewer than the program's 4, so a preface with this station
     * reports 2.
     */
    public int getNumberOfAntennas(TimeScale time) {
      return 2;
    }
  }

  static class Preface extends UniPreface {
    private final Station station;
    private long runtime;

    /** An empty preface, to extract into. */
    Preface() {
      super("PREFACE", "example preface");
      station = null;
    }

    Preface(AbstractProgram program, Station station) {
      super("PREFACE", "example preface", new TimeScale(0L), 7, 30, program, 1, 0);
      this.station = station;
    }

    public AbstractStation getStation() { return station; }
    /**
     * Builds a new Station on each call, so two lookups of one id give distinct objects.
     */
    public AbstractStation getStationById(int id) { return new Station(id); }
    public F_AppVersion getESCVersion() { return new F_AppVersion("ESC_VERSION", 1, 0); }
    public F_AppVersion getCARTVersion() { return new F_AppVersion("CART_VERSION", 1, 0); }
    public String getCARTVersionStr() { return "1.0"; }
    public long getRuntime() { return runtime; }
    public double getRuntime(Units units) {
      // Runtime is kept in thousandths of a second: a stored 1500 reads as 1.5 for SECOND; any
      // other unit gets the stored number unchanged.
      return units == Units.SECOND ? runtime / 1000.0 : runtime;
    }
    public void putRuntime(long runtime) { this.runtime = runtime; }
    public void putRuntime(double runtime, Units units) {
      // Rounds to a whole number: 1.5 seconds is kept as 1500, while 0.0004 seconds becomes 0.
      this.runtime = Math.round(units == Units.SECOND ? runtime * 1000 : runtime);
    }
  }

  public static void main(String[] args) throws Exception {
    Thermometer thermometer = new Thermometer();
    // The control object is created for the instrument before start, as in each test that
    // connects; the reference is not kept.
    new CommControlIx(thermometer);
    // runs was read from thermo.ini when thermometer was built, so the printed count rises by one
    // on each run that reaches exit.
    thermometer.runs++;
    System.out.println("Run " + thermometer.runs + ", counted in thermo.ini");
    thermometer.start();
    Device device = new Device();
    thermometer.setConnected(new Communication(device.connect(FRAMES)));
    for (int i = 0; i < 3; i++) {
      // The expected order is reading 258, then the bad-length text for the 1-byte frame, then
      // reading 256; the type 9 frame yields nothing, and a 5-second timeout prints null.
      System.out.println("Payload: " + thermometer.results.poll(5, TimeUnit.SECONDS));
    }
    device.close();
    thermometer.setDisconnected();
    // exit saves runs, so the next run reads the new count.
    thermometer.exit();

    Reception program = new Reception();
    Preface preface = new Preface(program, new Station(1));
    // Prints 2, because the station's antennas limit the program's 4.
    System.out.println("Antennas: " + preface.getNumberOfAntennas());
    printSizes(preface);
    // Averaging over time switches the header from FreqGroupHeader to LookHeader and the group
    // size from 806 to 808, so the measurement grows from 32 + 10 × 806 = 8092 to 8112.
    preface.addAppliedProcStep(UniPreface.AVG_OVER_TIME_STEP);
    printSizes(preface);
    program.oblique = true;
    program.transmitterID = "TXS007";
    // Transmitter mode is off, so the transmitting station comes from the ID: getStationById gets
    // 7, and 7 is printed.
    System.out.println("Transmitting station: " + ((Station)preface.getTxStation()).code);

    byte[] bytes = new byte[64];
    preface.packShortened(bytes, 0);
    Preface copy = new Preface();
    // extractShortened returns null on success and marks the copy as shortened; the copy then
    // carries the applied step.
    System.out.println("Shortened: " + copy.isShortenedPreface() + ", extracted: " +
                       copy.extractShortened(bytes, 0) + ", shortened: " + copy.isShortenedPreface() +
                       ", steps " + Arrays.toString(copy.getAppliedProcSteps()));
    // Cut to 14 bytes, the extraction returns the text "bytes end in field APS" instead of
    // throwing.
    System.out.println("Too few bytes: " + new Preface().extractShortened(Arrays.copyOf(bytes, 14), 0));

    ProcessingParams params = new ProcessingParams(new int[] {1}, new double[] {0.5});
    preface.putProcessingParams(params);
    // Prints true: the preface keeps the object it is given.
    System.out.println("Processing parameters kept: " + (preface.getProcessingParams() == params));
    CEQData ceqData = preface.getCEQData();
    // putCEQData copies into the preface's own CEQData, so the earlier reference stays current;
    // with append status on, the CEQ field packs 21 bytes instead of 1.
    preface.putCEQData(new CEQData(1.0, 0.5));
    preface.setCEQDataAppendStatus(true);
    System.out.println("CEQ data kept in place: " + (preface.getCEQData() == ceqData) +
                       ", packed bytes " + preface.getProField("CEQ").pack(new byte[64], 0));
    // Reads 1 before it is set.
    System.out.println("Original version: " + preface.getOriginalVersion());
    preface.setOriginalVersion(3);
    System.out.println("Original version set: " + preface.getOriginalVersion());
  }

  /**
   * The header class and the three sizes follow the applied steps and the program's current
   * settings.
   */
  private static void printSizes(Preface preface) {
    System.out.println("Steps " + Arrays.toString(preface.getAppliedProcSteps()) + ": header " +
                       preface.createEmptyDataGroupHeader().getClass().getSimpleName() +
                       ", databin " + preface.getExpectedDatabinSize() +
                       ", group " + preface.getExpectedSizeOfDataGroup() +
                       ", measurement " + preface.getExpectedSizeOfMeasurement());
  }
}
