/*
 * Checks what a UniPreface reports through the Example Preface, built on a Reception program and
 * station 1. The tests cover stored contents, CEQ packing, the shortened form, antennas, header
 * class and expected sizes, variable sizes, and the transmitting station. program and preface are
 * fields, and JUnit builds a new test instance per method, so every test starts from the Reception
 * defaults. Tests change the program's fields and read the effect through the same preface.
 */
package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import General.IllegalDataFieldException;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractReceptionProgram;
import IxreDor.Data.HkData.CEQData;
import IxreDor.Data.ProcessingParams;
import IxreDor.Data.ScData.Group.FreqGroupHeader;
import IxreDor.Data.ScData.Group.HRFreqGroupHeader;
import IxreDor.Data.ScData.Group.LookHeader;
import IxreDor.Data.ScData.Preface.UniPreface;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class PrefaceTest {

  private final Example.Reception program = new Example.Reception();
  private final Example.Preface preface = new Example.Preface(program, new Example.Station(1));

  @Test
  public void contentsArePutAndGot() throws Exception {
    ProcessingParams params = new ProcessingParams(new int[] {1}, new double[] {0.5});
    preface.putProcessingParams(params);
    // Processing parameters are kept by reference.
    assertSame(params, preface.getProcessingParams());
    CEQData ceqData = preface.getCEQData();
    preface.putCEQData(new CEQData(1.0, 0.5));
    // CEQ data is copied into the preface's own object, whose identity stays the same.
    assertSame(ceqData, preface.getCEQData());
    // 1 before anything is set.
    assertEquals(1, preface.getOriginalVersion());
    preface.setOriginalVersion(3);
    assertEquals(3, preface.getOriginalVersion());
  }

  @Test
  public void ceqDataIsPackedOnlyWhileAppended() {
    preface.putCEQData(new CEQData(1.0, 0.5));
    byte[] bytes = new byte[64];
    // Without append status the CEQ field packs 1 byte.
    assertEquals(1, preface.getProField("CEQ").pack(bytes, 0));
    preface.setCEQDataAppendStatus(true);
    // With append status it packs 21 bytes: a byte, an int and two doubles, read back below in
    // ByteBuffer's default big-endian order.
    assertEquals(21, preface.getProField("CEQ").pack(bytes, 0));
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    assertEquals(1, buffer.get());
    assertEquals(2, buffer.getInt());
    assertEquals(1.0, buffer.getDouble(), 0);
    assertEquals(0.5, buffer.getDouble(), 0);
  }

  @Test
  public void shortenedPrefaceRoundTrip() throws Exception {
    preface.addAppliedProcStep(5);
    byte[] bytes = new byte[64];
    preface.packShortened(bytes, 0);
    Example.Preface copy = new Example.Preface();
    assertFalse(copy.isShortenedPreface());
    // null means the extraction succeeded; it also marks the copy as shortened and brings over the
    // applied step.
    assertNull(copy.extractShortened(bytes, 0));
    assertTrue(copy.isShortenedPreface());
    assertArrayEquals(new int[] {5}, copy.getAppliedProcSteps());
  }

  @Test
  public void shortenedPrefaceRejectsBadBytes() throws Exception {
    byte[] bytes = new byte[64];
    preface.packShortened(bytes, 0);
    // Cut to 14 bytes, extraction returns an error text naming field APS instead of throwing.
    assertEquals("bytes end in field APS",
                 new Example.Preface().extractShortened(Arrays.copyOf(bytes, 14), 0));
    // A first byte of -1 is read as a negative count, which throws rather than returning text.
    bytes[0] = -1;
    try {
      new Example.Preface().extractShortened(bytes, 0);
      fail("negative count extracted");
    }
    catch (IllegalDataFieldException e) {
      // expected
    }
    try {
      // Packing, unlike extracting, throws when the bytes run out.
      preface.packShortened(new byte[14], 0);
      fail("packed beyond the bytes");
    }
    catch (IllegalDataFieldException e) {
      // expected
    }
  }

  @Test
  public void antennasAreLimitedByTheStation() {
    // The station's 2 antennas limit the program's 4; without a station, the program's count
    // stands.
    assertEquals(2, preface.getNumberOfAntennas());
    assertEquals(4, new Example.Preface(program, null).getNumberOfAntennas());
  }

  @Test
  public void headerAndSizesFollowTheAppliedSteps() {
    assertTrue(preface.createEmptyDataGroupHeader() instanceof FreqGroupHeader);
    assertEquals(100, preface.getExpectedDatabinSize());
    assertEquals(8, preface.getExpectedNumberOfDatabinsPerGroup());
    // 806 bytes for 8 databins of 100; a measurement is 32 plus 10 groups, 8092.
    assertEquals(806, preface.getExpectedSizeOfDataGroup());
    assertEquals(32 + 10 * 806, preface.getExpectedSizeOfMeasurement());
    // Averaging over time swaps in LookHeader and adds 2 bytes per group, giving 8112 per
    // measurement.
    preface.addAppliedProcStep(UniPreface.AVG_OVER_TIME_STEP);
    assertTrue(preface.createEmptyDataGroupHeader() instanceof LookHeader);
    assertEquals(808, preface.getExpectedSizeOfDataGroup());
    assertEquals(32 + 10 * 808, preface.getExpectedSizeOfMeasurement());
  }

  @Test
  public void headerIsChosenByDataKind() {
    // Time domain maps to LookHeader, high-resolution frequency groups to HRFreqGroupHeader, and
    // both ionograms and Doppler to FreqGroupHeader.
    int[] kinds = {AbstractReceptionProgram.TIME_DOMAIN, AbstractReceptionProgram.HR_FREQUENCY_GROUP,
                   AbstractReceptionProgram.IONOGRAM, AbstractReceptionProgram.DOPPLER};
    Class<?>[] headers = {LookHeader.class, HRFreqGroupHeader.class, FreqGroupHeader.class,
                          FreqGroupHeader.class};
    for (int i = 0; i < kinds.length; i++) {
      program.dataKind = kinds[i];
      assertSame(headers[i], preface.createEmptyDataGroupHeader().getClass());
    }
    // A plain AbstractProgram, not a reception program, makes createEmptyDataGroupHeader throw
    // IllegalArgumentException.
    AbstractProgram other = new AbstractProgram() {
      public int getNumberOfAntennas() {
        return 1;
      }
    };
    try {
      new Example.Preface(other, null).createEmptyDataGroupHeader();
      fail("header of a program that is not a reception");
    }
    catch (IllegalArgumentException e) {
      // expected
    }
  }

  @Test
  public void zeroDatabinSizeOrNumberIsVariable() {
    // A databin size of 0 marks the size as variable, which alone makes the group size variable;
    // the number of databins stays fixed.
    program.databinSize = 0;
    assertTrue(preface.isVariableDatabinSize());
    assertFalse(preface.isVariableNumberOfDatabinsPerGroup());
    assertTrue(preface.isVariableSizeDataGroup());
    program.databinSize = 100;
    // Likewise, 0 databins marks their number as variable and the group size as variable.
    program.databins = 0;
    Example.Preface other = new Example.Preface(program, null);
    assertFalse(other.isVariableDatabinSize());
    assertTrue(other.isVariableNumberOfDatabinsPerGroup());
    assertTrue(other.isVariableSizeDataGroup());
  }

  @Test
  public void transmittingStation() throws Exception {
    program.transmitterMode = true;
    program.oblique = true;
    // In transmitter mode, the preface's own station is the transmitting one.
    assertSame(preface.getStation(), preface.getTxStation());
    program.transmitterMode = false;
    program.transmitterID = "TXS007";
    // Otherwise the number in the ID, 7 from TXS007, goes to getStationById.
    assertEquals(7, ((Example.Station)preface.getTxStation()).code);
  }

  @Test
  public void noTransmittingStationForBlankIdOrZeroCode() throws Exception {
    program.oblique = true;
    // The ID is empty by default, which gives no station.
    assertNull(preface.getTxStation());
    program.transmitterID = "TXS000";
    // A code of 0 also gives no station.
    assertNull(preface.getTxStation());
  }

  @Test(expected = IllegalDataFieldException.class)
  public void processingParamsNeedOneParameterPerStep() throws Exception {
    // Two step numbers but only one value, so the constructor throws.
    new ProcessingParams(new int[] {1, 2}, new double[] {0.5});
  }
}
