/*
 * Runs the Example thermometer through its life cycle against a loopback Device. The tests cover
 * options saved on exit and reloaded, packets reaching the payload while started and connected,
 * stop and restart, end of stream, and shutdown around a payload that ignores interrupts. Each
 * test redirects user.dir to a temporary folder so thermo.ini is written there. running finds the
 * library's worker threads by class among all live threads. The last two tests drive the
 * PayloadGuest length checks directly, with no threads.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import General.MSQueue;
import General.Semaphore;

import IxreDor.Comm.AbstractPayloadDispatcher;
import IxreDor.Comm.Communication;
import IxreDor.Comm.FramerThread;
import IxreDor.Comm.Payload;
import IxreDor.Control.CommControlIx;
import IxreDor.guestinst.InstrumentProcess;
import IxreDor.guestinst.PayloadGuest;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstrumentTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String userDir;

  @Before
  public void setUserDir() {
    // Saved so restoreUserDir can put it back after the test; options files follow user.dir, as
    // the first test checks.
    userDir = System.getProperty("user.dir");
    System.setProperty("user.dir", folder.getRoot().getPath());
  }

  @After
  public void restoreUserDir() {
    System.setProperty("user.dir", userDir);
  }

  @Test
  public void exitSavesOptionsThatANewInstrumentLoads() {
    Example.Thermometer thermometer = new Example.Thermometer();
    thermometer.runs = 5;
    // exit writes runs; the new instrument reads it back while it is constructed.
    thermometer.exit();
    assertTrue(new File(folder.getRoot(), "thermo.ini").isFile());
    assertEquals(5, new Example.Thermometer().runs);
  }

  @Test(timeout = 20000)
  public void packetsReachPayloadsWhileStartedAndConnected() throws Exception {
    Example.Thermometer thermometer = new Example.Thermometer();
    new CommControlIx(thermometer);
    thermometer.start();
    Example.Device device = new Example.Device();
    thermometer.setConnected(new Communication(device.connect(Example.FRAMES)));
    // Results follow FRAMES in order, and the type 9 frame produces none, so three polls cover the
    // whole stream.
    assertEquals("reading 258", thermometer.results.poll(5, TimeUnit.SECONDS));
    assertTrue(thermometer.results.poll(5, TimeUnit.SECONDS).startsWith("bad packet length"));
    assertEquals("reading 256", thermometer.results.poll(5, TimeUnit.SECONDS));
    // Taken while the instrument runs; each thread must end within a second of stop.
    Thread[] threads = {running(InstrumentProcess.class), running(FramerThread.class),
                        running(AbstractPayloadDispatcher.class)};
    thermometer.stop();
    for (Thread thread : threads) {
      thread.join(1000);
      assertFalse(thread.isAlive());
    }

    // started again on the same connection: the end of the stream ends the process
    thermometer.start();
    Thread process = running(InstrumentProcess.class);
    device.close();
    process.join(5000);
    assertFalse(process.isAlive());

    MSQueue queue = thermometer.getIncomingPayloadQueue();
    // Disconnecting replaces the incoming payload queue with a new one.
    thermometer.setDisconnected();
    assertNotSame(queue, thermometer.getIncomingPayloadQueue());

    // stopped right after a connection, before the process has taken the incoming queue
    thermometer.setConnected(new Communication(new Example.Device().connect(Example.FRAMES)));
    // Passes only if stop returns here, within the 20-second test timeout.
    thermometer.stop();
  }

  @Test(timeout = 20000)
  public void stopWaitsForAPayloadThatIgnoresInterrupts() throws Exception {
    Example.Thermometer thermometer = new Example.Thermometer() {
      @Override
      public Map<Integer, Payload> createDataRelatedPayloads() {
        // The replacement payload reports busy and then spins for 1.5 seconds, never sleeping or
        // checking for interrupts.
        return Collections.<Integer, Payload>singletonMap(READING, new Example.Reading(results) {
          @Override
          protected void process() {
            results.add("busy");
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
            }
          }
        });
      }
    };
    new CommControlIx(thermometer);
    thermometer.start();
    thermometer.setConnected(new Communication(new Example.Device().connect(Example.FRAMES)));
    // Once busy arrives the payload is mid-spin, so stop is called while it still runs.
    assertEquals("busy", thermometer.results.poll(5, TimeUnit.SECONDS));
    Thread[] threads = {running(FramerThread.class), running(AbstractPayloadDispatcher.class)};
    thermometer.stop();
    // No join: the framer and dispatcher must already be dead when stop returns.
    for (Thread thread : threads) {
      assertFalse(thread.isAlive());
    }
  }

  @Test(timeout = 20000)
  public void framerDropsFramesOfOtherTypes() throws Exception {
    Example.Thermometer thermometer = new Example.Thermometer();
    new CommControlIx(thermometer);
    Example.Device device = new Example.Device();
    // First comes a type 9 frame of length 1, then a type 1 frame of length 2 with data 3 and 4.
    Communication communication = new Communication(device.connect(new byte[] {9, 1, 5, 1, 2, 3, 4}));
    // Closing before run lets the framer reach end of stream, so run returns on this thread.
    device.close();
    MSQueue frames = new MSQueue(2, 4);
    Semaphore exitFlag = new Semaphore(0);
    FramerThread framer = thermometer.createFramerThread(communication, frames, exitFlag);
    framer.run();
    assertTrue(exitFlag.pend(0));
    // Only the type 1 frame arrives, held as type, length, data.
    byte[] frame = (byte[])thermometer.getIncomingPayloadQueue().pend();
    assertEquals(1, frame[0]);
    assertEquals(2, frame[1]);
    assertEquals(3, frame[2]);
    frames.pend();
  }

  @Test
  public void payloadChecksLengthThenProcesses() throws Exception {
    Example.Thermometer thermometer = new Example.Thermometer();
    PayloadGuest payload = new Example.Reading(thermometer.results);
    // put gives 3 bytes, 0, 1, 2; handle checks the length, then processes: the value goes 0, then
    // 1, then 1<<8|2 = 258.
    payload.put(new byte[] {0, 1, 2}, 0, 3);
    payload.handle(null);
    assertEquals("reading 258", thermometer.results.poll());
    payload.put(new byte[] {7}, 0, 1);
    payload.handle(null);
    // Error 2 marks a bad length, and process reports its text instead of a reading.
    assertEquals(2, payload.getError());
    assertEquals("bad packet length, should be between 2 and 4, but is 1",
                 thermometer.results.poll());
  }

  @Test
  public void lengthRangeBoundsAndOpenMaximum() {
    PayloadGuest payload = new Example.Reading(new LinkedBlockingQueue<String>());
    int[] lengths = {1, 2, 4, 5};
    int[] errors = {2, 0, 0, 2};
    for (int i = 0; i < lengths.length; i++) {
      payload.put(new byte[8], 0, lengths[i]);
      // The bounds are inclusive: lengths 2 and 4 give 0, while 1 and 5 give 2.
      assertEquals("length " + lengths[i], errors[i], payload.check());
    }
    // A maximum of -1 leaves the length unbounded, so 255 passes, and the error text names only
    // the minimum.
    PayloadGuest open = new PayloadGuest("open", 2, -1, 1, new byte[8]) {
    };
    open.put(new byte[300], 0, 255);
    assertEquals(0, open.check());
    open.put(new byte[1], 0, 1);
    assertEquals(2, open.check());
    assertEquals("bad packet length, should be >= 2, but is 1", open.getErrText());
  }

  /**
   * Returns a live thread of the given class, or null; Thread.getAllStackTraces lists live threads
   * in no set order, so this relies on one thread of each class running.
   */
  private static Thread running(Class<?> type) {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (type.isInstance(thread)) {
        return thread;
      }
    }
    return null;
  }
}
