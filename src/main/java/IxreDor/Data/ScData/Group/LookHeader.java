package IxreDor.Data.ScData.Group;

import IxreDor.Data.AbstractScPreface;

/**
 * The data group header of time-domain or averaged-over-time data.
 */
public class LookHeader extends GeneralDataGroupHeader {

  private static final int BYTES_LENGTH = 8;

  /**
   * @param prf the preface of the data
   */
  public LookHeader(AbstractScPreface prf) {
  }

  @Override
  public int getBytesLength() {
    return BYTES_LENGTH;
  }
}
