package IxreDor.Data.ScData.Group;

import IxreDor.Data.AbstractScPreface;

/**
 * The data group header of ionogram and Doppler data.
 */
public class FreqGroupHeader extends GeneralDataGroupHeader {

  private static final int BYTES_LENGTH = 6;

  /**
   * @param prf the preface of the data
   */
  public FreqGroupHeader(AbstractScPreface prf) {
  }

  @Override
  public int getBytesLength() {
    return BYTES_LENGTH;
  }
}
