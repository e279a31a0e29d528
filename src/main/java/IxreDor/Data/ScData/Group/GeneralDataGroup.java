package IxreDor.Data.ScData.Group;

/**
 * A data group: a header and databins. A databin size or number of 0 varies.
 */
public class GeneralDataGroup {

  private final GeneralDataGroupHeader header;
  private final int databinSize;
  private final int numberOfDatabins;

  public GeneralDataGroup(GeneralDataGroupHeader header, int databinSize, int numberOfDatabins) {
    this.header = header;
    this.databinSize = databinSize;
    this.numberOfDatabins = numberOfDatabins;
  }

  public boolean isVariableDatabinSize() {
    return databinSize == 0;
  }

  public int getExpectedDatabinSize() {
    return databinSize;
  }

  public boolean isVariableNumberOfDatabins() {
    return numberOfDatabins == 0;
  }

  public int getExpectedNumberOfDatabins() {
    return numberOfDatabins;
  }

  public boolean isVariableSize() {
    return isVariableDatabinSize() || isVariableNumberOfDatabins();
  }

  /**
   * Returns the header length plus the databins' size.
   */
  public int getExpectedSize() {
    return header.getBytesLength() + databinSize * numberOfDatabins;
  }
}
