package IxreDor.Data.ScData;

/**
 * A measurement header: the general header and the applied processing steps.
 */
public class MeasHeader {

  private static final int BLOCK_LENGTH = 16;
  private static final int STEP_LENGTH = 4;

  private final MeasGenHeader genHeader;
  private final int[] appliedProcSteps;

  public MeasHeader(MeasGenHeader genHeader, int[] appliedProcSteps) {
    this.genHeader = genHeader;
    this.appliedProcSteps = appliedProcSteps;
  }

  /**
   * Returns the packed length rounded up to whole 16-byte blocks.
   */
  public int getRoundUpBytesLength() {
    int length = genHeader.getBytesLength() + STEP_LENGTH * appliedProcSteps.length;
    return (length + BLOCK_LENGTH - 1) / BLOCK_LENGTH * BLOCK_LENGTH;
  }
}
