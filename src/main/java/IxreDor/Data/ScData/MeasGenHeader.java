package IxreDor.Data.ScData;

/**
 * The general part of a measurement header.
 */
public class MeasGenHeader {

  /**
   * Packed length: time 8, measurement number 4, digital flag 1, version 4.
   */
  private static final int BYTES_LENGTH = 17;

  private final long time;
  private final int measNumber;
  private final boolean digital;
  private final int version;

  public MeasGenHeader(long time, int measNumber, boolean digital, int version) {
    this.time = time;
    this.measNumber = measNumber;
    this.digital = digital;
    this.version = version;
  }

  public int getBytesLength() {
    return BYTES_LENGTH;
  }
}
