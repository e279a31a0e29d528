package IxreDor.Data.ScData.Group;

import IxreDor.Data.AbstractScPreface;

/**
 * The data group header of high-resolution frequency group data.
 */
public class HRFreqGroupHeader extends GeneralDataGroupHeader {

  private static final int BYTES_LENGTH = 12;

  /**
   * @param prf the preface of the data
   */
  public HRFreqGroupHeader(AbstractScPreface prf) {
  }

  @Override
  public int getBytesLength() {
    return BYTES_LENGTH;
  }
}
